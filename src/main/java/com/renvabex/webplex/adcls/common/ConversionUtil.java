package com.renvabex.webplex.adcls.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
* is responsible for performing generic conversions.
*/


public class ConversionUtil {
	
	public static String encodeBASE64(byte[] binaryData) {
		Base64 base = new Base64();
		return base.encodeToString(binaryData);
	}

	public static byte[] decodeBASE64(String base) throws IOException {
		Base64 base64 = new Base64();
		return base64.decode(base);
	}

	public static byte[] InputStreamToBytes(InputStream isEntity) throws Throwable {
		byte[] bEntity = null;
		
		// Get bytes of the document:
		try {
			bEntity = isEntity.readAllBytes();
		}
		catch (Throwable t) {
			throw t;
		}
		
		return bEntity;
	}

	public static byte[] ByteArrayToBytes(ByteArrayInputStream isBytes) {
		int size = isBytes.available();
		byte[] myByte = new byte[size];
		isBytes.read(myByte, 0, size);
		return myByte;
	}

	public static InputStream ByteToInputStream(byte[] myByte) {
		InputStream myInputStream = new ByteArrayInputStream(myByte);
		return myInputStream;
	}

	public static byte[] concatenateByte(byte[] dataEncrypt, byte[] All_Enc_Keys, byte[] incoming_FedId,
			byte[] incoming_TokenType) {
		
		byte [] concated_Order = new byte[dataEncrypt.length+All_Enc_Keys.length+incoming_FedId.length+incoming_TokenType.length+3];
		
		// use for cycle to loop through.
		 for (int i = 0; i < dataEncrypt.length;i++){
			 concated_Order[i]=dataEncrypt[i];
			}
		 
		 concated_Order[0+dataEncrypt.length]=(("@").getBytes())[0];
		 
		 for (int j = 0; j < All_Enc_Keys.length;j++){
			 concated_Order[j+1+dataEncrypt.length]=All_Enc_Keys[j];
			}
			 concated_Order[1+dataEncrypt.length+All_Enc_Keys.length]=(("@").getBytes())[0];
			 
		 for (int k = 0; k < incoming_FedId.length;k++){
			 concated_Order[k+2+dataEncrypt.length+All_Enc_Keys.length]=incoming_FedId[k];
			}
			 concated_Order[2+dataEncrypt.length+All_Enc_Keys.length+incoming_FedId.length]=(("@").getBytes())[0];
			 
		 for (int l = 0; l < incoming_TokenType.length;l++){
			 concated_Order[l+3+dataEncrypt.length+All_Enc_Keys.length+incoming_FedId.length]=incoming_TokenType[l];
			}
			 return concated_Order;		 
	}

	public static Document InputStreamToDOM(InputStream isEntity) throws Throwable {
		 
		 DocumentBuilderFactory docBuilderFactory = null;
		 DocumentBuilder docBuilder = null;
		 Document orderXML = null;
		//try to get the xml file
			try {
				docBuilderFactory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities or DTDs
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				docBuilderFactory.setXIncludeAware(false);
				docBuilderFactory.setExpandEntityReferences(false);
				docBuilder = docBuilderFactory.newDocumentBuilder();
				//parse the xml file
				orderXML = docBuilder.parse(new InputSource(isEntity));
			}
			catch (Throwable t) {
				throw t;
			}
			
		return orderXML;
	}

	public static ByteArrayInputStream XMLtoByteArrayInputStream(Document DOMSource) throws TransformerConfigurationException, TransformerException, TransformerFactoryConfigurationError, UnsupportedEncodingException {
				
			   ByteArrayInputStream finalReturn = null;
			   DOMSource domSource = null; 
			   StringWriter writer = null;
			   StreamResult result = null;
			   
				   domSource = new DOMSource(DOMSource);
				   writer = new StringWriter();
				   result = new StreamResult(writer);
				   
				   TransformerFactory tf = TransformerFactory.newInstance();
				   
				   Transformer transformer = tf.newTransformer();
					transformer.transform(domSource, result);
			    finalReturn = new ByteArrayInputStream(writer.toString().getBytes("UTF-8"));

			return finalReturn;
	}
	}
