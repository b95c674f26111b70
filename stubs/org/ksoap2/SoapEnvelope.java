/*
 * Small replacement for the ksoap2 library, which no registry here serves. It holds only what
 * com.syretor.network.SoapCommunicator uses: a SOAP 1.1 envelope whose body goes out as
 * bodyOut and comes back as bodyIn.
 */
package org.ksoap2;

public class SoapEnvelope
{
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version)
	{
		this.version = version;
	}
}
