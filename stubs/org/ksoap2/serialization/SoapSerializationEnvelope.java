/*
 * Part of the small ksoap2 replacement (see org.ksoap2.SoapEnvelope): writes the outgoing
 * SoapObject as a SOAP 1.1 envelope and reads the answer's body element back into bodyIn.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope
{
	public SoapSerializationEnvelope(int version)
	{
		super(version);
	}

	public void setOutputSoapObject(SoapObject request)
	{
		bodyOut = request;
	}

	/**
	 * The request as SOAP 1.1 XML.
	 */
	public String write()
	{
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		xml.append("<n0:").append(request.name).append(" xmlns:n0=\"").append(escape(request.namespace)).append("\">");
		for (Map.Entry<String, Object> property : request.properties.entrySet())
			xml.append('<').append(property.getKey()).append('>').append(escape(String.valueOf(property.getValue())))
					.append("</").append(property.getKey()).append('>');
		xml.append("</n0:").append(request.name).append("></soap:Body></soap:Envelope>");
		return xml.toString();
	}

	/**
	 * Reads an answer into bodyIn. A SOAP fault, or an answer with no body element, throws.
	 */
	public void parse(InputStream in) throws IOException
	{
		Element root;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		}
		catch (Exception e)
		{
			throw new IOException("Unreadable SOAP answer", e);
		}
		Element body = firstChild(root, "Body");
		Element result = body == null ? null : firstChild(body, null);
		if (result == null)
			throw new IOException("SOAP answer without a body");
		// A fault throws here, while ksoap2's own envelope reads it into bodyIn as a SoapFault.
		if ("Fault".equals(result.getLocalName()))
			throw new IOException("SOAP fault: " + result.getTextContent().trim());
		bodyIn = read(result);
	}

	private static SoapObject read(Element element)
	{
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element)
			{
				// Leaf elements become String values here, where ksoap2 gives SoapPrimitive
				// values.
				Element property = (Element) child;
				object.addProperty(property.getLocalName(),
						firstChild(property, null) == null ? property.getTextContent() : read(property));
			}
		}
		return object;
	}

	private static Element firstChild(Element parent, String localName)
	{
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element && (localName == null || localName.equals(child.getLocalName())))
				return (Element) child;
		return null;
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
