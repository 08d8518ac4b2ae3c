package u.v.c;

public class y_2 {

  public y_2() {

  }

  /**
   * Returns a class reference for the Java class [jClass].
   */
  public static kotlin.reflect.KClass a(Class jClass) {
    if (a == null) {
      throw null;
    }
    return new kotlin.jvm.internal.ClassReference(jClass);
  }

  /**
   * Returns the given function reference as a Kotlin function.
   */
  public static kotlin.reflect.KFunction a(kotlin.jvm.internal.FunctionReference f) {
    if (a == null) {
      throw null;
    }
    return f;
  }

  /**
   * Returns the given property reference as a Kotlin property.
   */
  public static kotlin.reflect.KProperty a(kotlin.jvm.internal.PropertyReference p) {
    if (a == null) {
      throw null;
    }
    return p;
  }

  /**
   * Returns the given property reference as a Kotlin mutable property.
   */
  public static kotlin.reflect.KMutableProperty a(kotlin.jvm.internal.MutablePropertyReference p) {
    if (a == null) {
      throw null;
    }
    return p;
  }

  /**
   * Assigned exactly once in the static initializer below, so it is never null once the class has
   * loaded.
   */
  public static final kotlin.jvm.internal.ReflectionFactory a;

  static {
    kotlin.jvm.internal.ReflectionFactory factory = null;
    try {
      // Any of the four caught failures leaves factory null. Other exceptions from loading or
      // constructing the class propagate out of class initialization.
      factory = (kotlin.jvm.internal.ReflectionFactory)Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
    } catch (ClassCastException e) {
    } catch (ClassNotFoundException e) {
    } catch (InstantiationException e) {
    } catch (IllegalAccessException e) {
    }
    // fall back to the default factory when the full reflection implementation is absent
    if (factory == null) {
      factory = new kotlin.jvm.internal.ReflectionFactory();
    }
    a = factory;
  }
}
