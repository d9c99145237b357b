/*
 * Collects stateless static helpers that convert between byte arrays, streams, Base64 text and DOM
 * documents, plus a joiner that packs four byte arrays into one '@'-separated array. Base64 work
 * goes through commons-codec, XML parsing uses a DOM builder with external entities, external DTD
 * loading and XInclude switched off, and serialisation uses an identity Transformer whose text is
 * re-encoded as UTF-8.
 */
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
			// Reads until end of stream; the stream is left open for the caller to close.
			bEntity = isEntity.readAllBytes();
		}
		catch (Throwable t) {
			throw t;
		}
		
		return bEntity;
	}

	public static byte[] ByteArrayToBytes(ByteArrayInputStream isBytes) {
		// For a ByteArrayInputStream, available() is the count of unread bytes, so this copies
		// everything from the current position to the end.
		int size = isBytes.available();
		byte[] myByte = new byte[size];
		isBytes.read(myByte, 0, size);
		return myByte;
	}

	public static InputStream ByteToInputStream(byte[] myByte) {
		return new ByteArrayInputStream(myByte);
	}

	public static byte[] concatenateByte(byte[] part1, byte[] part2, byte[] part3,
			byte[] part4) {
		
		// The three extra bytes hold the '@' separators; for parts of lengths 2, 1, 0 and 3 the
		// result is 9 bytes, with separators at indices 2, 4 and 5 and part4 at indices 6 to 8.
		byte [] concatenated = new byte[part1.length+part2.length+part3.length+part4.length+3];
		
		// use for cycle to loop through.
		 for (int i = 0; i < part1.length;i++){
			 concatenated[i]=part1[i];
			}
		 
		 // Each separator is the first byte of "@" in the platform default charset.
		 concatenated[0+part1.length]=(("@").getBytes())[0];
		 
		 for (int j = 0; j < part2.length;j++){
			 concatenated[j+1+part1.length]=part2[j];
			}
			 concatenated[1+part1.length+part2.length]=(("@").getBytes())[0];
			 
		 for (int k = 0; k < part3.length;k++){
			 concatenated[k+2+part1.length+part2.length]=part3[k];
			}
			 concatenated[2+part1.length+part2.length+part3.length]=(("@").getBytes())[0];
			 
		 for (int l = 0; l < part4.length;l++){
			 concatenated[l+3+part1.length+part2.length+part3.length]=part4[l];
			}
			 return concatenated;		 
	}

	public static Document InputStreamToDOM(InputStream isEntity) throws Throwable {
		 
		 DocumentBuilderFactory docBuilderFactory = null;
		 DocumentBuilder docBuilder = null;
		 Document document = null;
		//try to get the xml file
			try {
				docBuilderFactory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities or DTDs
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				docBuilderFactory.setXIncludeAware(false);
				// Entity references are kept as nodes in the tree instead of being replaced by
				// their text.
				docBuilderFactory.setExpandEntityReferences(false);
				docBuilder = docBuilderFactory.newDocumentBuilder();
				//parse the xml file
				document = docBuilder.parse(new InputSource(isEntity));
			}
			catch (Throwable t) {
				throw t;
			}
			
		return document;
	}

	public static ByteArrayInputStream XMLtoByteArrayInputStream(Document document) throws TransformerConfigurationException, TransformerException, TransformerFactoryConfigurationError, UnsupportedEncodingException {
				
			   ByteArrayInputStream finalReturn = null;
			   DOMSource domSource = null; 
			   StringWriter writer = null;
			   StreamResult result = null;
			   
				   domSource = new DOMSource(document);
				   writer = new StringWriter();
				   result = new StreamResult(writer);
				   
				   TransformerFactory tf = TransformerFactory.newInstance();
				   
				   Transformer transformer = tf.newTransformer();
					// A Transformer created without a stylesheet copies the DOM unchanged into the
					// StringWriter.
					transformer.transform(domSource, result);
			    // The string is turned into UTF-8 bytes, so readers of the returned stream must
			    // decode it as UTF-8.
			    finalReturn = new ByteArrayInputStream(writer.toString().getBytes("UTF-8"));

			return finalReturn;
	}
	}
