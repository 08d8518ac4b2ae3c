/*
 * Writes an Integer as an XML-RPC "int" element holding its decimal text.
 */
package app.subtitle.client;

import org.apache.xmlrpc.serializer.TypeSerializerImpl;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class IntSerializer extends TypeSerializerImpl {
  @Override
  public void write(ContentHandler pHandler, Object pObject) throws SAXException {
    write(pHandler, "int", ((Integer)pObject).toString());
  }
}
