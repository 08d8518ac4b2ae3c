/*
 * Serializes XML-RPC parameters with the library's default rules, except for Double and Integer.
 * Double values go to DoubleSerializer, which drops the fraction, and Integer values go to
 * IntSerializer. All other types use the parent factory.
 */
package app.subtitle.client;

import org.apache.xmlrpc.common.TypeFactoryImpl;
import org.apache.xmlrpc.common.XmlRpcController;
import org.apache.xmlrpc.common.XmlRpcStreamConfig;
import org.apache.xmlrpc.serializer.TypeSerializer;
import org.xml.sax.SAXException;

public class XmlRpcTypeFactory extends TypeFactoryImpl {

  public XmlRpcTypeFactory(XmlRpcController pController) {
    super(pController);
  }

  @Override
  public TypeSerializer getSerializer(XmlRpcStreamConfig pConfig, Object pObject) throws SAXException {
    // A new serializer is made for each value; neither custom serializer holds state.
    if (pObject instanceof Double) {
      return new DoubleSerializer();
    } else if (pObject instanceof Integer) {
      return new IntSerializer();
    } else {
      return super.getSerializer(pConfig, pObject);
    }
  }
}
