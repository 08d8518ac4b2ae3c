/*
 * Writes a Double as a "double" value cut to its whole part by longValue, so 3.7 is sent as "3"
 * and -2.9 as "-2".
 */
package app.subtitle.client;

import org.apache.xmlrpc.serializer.TypeSerializerImpl;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class DoubleSerializer extends TypeSerializerImpl {
  @Override
  public void write(ContentHandler pHandler, Object pObject) throws SAXException {
    Double value = (Double)pObject;
    write(pHandler, "double", (new Long(value.longValue())).toString());
  }
}
