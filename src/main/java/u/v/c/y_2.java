package u.v.c;

public class y_2 {

  public y_2() {

  }

  /**
   * Returns a class reference for the Java class [jClass].
   */
  public static u.z.c a(Class jClass) {
    if (a == null) {
      throw null;
    }
    return new d(jClass);
  }

  /**
   * Returns the given function reference as a Kotlin function.
   */
  public static u.z.j a(p_2 f) {
    if (a == null) {
      throw null;
    }
    return f;
  }

  /**
   * Returns the given property reference as a Kotlin property.
   */
  public static u.z.k a(r_2 p) {
    if (a == null) {
      throw null;
    }
    return p;
  }

  /**
   * Returns the given property reference as a Kotlin mutable property.
   */
  public static u.z.h a(l p) {
    if (a == null) {
      throw null;
    }
    return p;
  }

  /**
   * Assigned exactly once in the static initializer below, so it is never null once the class has
   * loaded.
   */
  public static final z_2 a;

  static {
    z_2 factory = null;
    try {
      // Any of the four caught failures leaves factory null. Other exceptions from loading or
      // constructing the class propagate out of class initialization.
      factory = (z_2)Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
    } catch (ClassCastException e) {
    } catch (ClassNotFoundException e) {
    } catch (InstantiationException e) {
    } catch (IllegalAccessException e) {
    }
    // fall back to the default factory when the full reflection implementation is absent
    if (factory == null) {
      factory = new z_2();
    }
    a = factory;
  }
}
