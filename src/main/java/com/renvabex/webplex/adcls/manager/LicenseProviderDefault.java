/*
 * Generates and reads signed, encrypted license files. generateLicense builds an XML DOM from a
 * LicenseInformation in createDocument and passes the serialized bytes to buildLicense.
 * buildLicense encrypts them with a new secret key, wraps that key with the client certificate's
 * public key, signs the wrapped key and a plaintext digest with the sender's private key, and
 * emits four Base64 parts. readLicense reverses each step and throws unless both the signature and
 * the digest match; getLicenseInformation feeds its output to loadDOMTree, and verifyLicense
 * relies on it. Initialize must run first, because building and reading use the CryptoUtil and
 * properties it sets.
 */
package com.renvabex.webplex.adcls.manager;

import com.renvabex.webplex.adcls.common.ADCLSProperties;
import com.renvabex.webplex.adcls.common.ConversionUtil;
import com.renvabex.webplex.adcls.common.CryptoUtil;
import com.renvabex.webplex.adcls.common.Log4jManager;
import com.renvabex.webplex.adcls.common.ResourceLoader;
import com.renvabex.webplex.adcls.license.License;
import com.renvabex.webplex.adcls.license.LicenseDefault;
import com.renvabex.webplex.adcls.license.LicenseInformation;
import com.renvabex.webplex.adcls.license.LicenseInformationFactory;
import com.renvabex.webplex.adcls.license.LicenseType;
import com.renvabex.webplex.adcls.manager.exception.LicenseManagerProviderException;
import com.renvabex.webplex.adcls.validator.Condition;
import com.renvabex.webplex.adcls.validator.ConditionFactory;
import com.renvabex.webplex.adcls.validator.exception.LicenseValidatorConditionException;
import com.renvabex.webplex.adcls.validator.exception.LicenseValidatorConditionFactoryException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The LicenseProviderDefault is an implementation of the LicenseProviderBase 
 * that handles core functions of license generation and reading.
 *
 */
public class LicenseProviderDefault extends LicenseProviderBase 
{
    /**
     * Provider id given to the descriptor; LicenseManagerDefault only hands out this class for a
     * license type id of "" or "Default", or for a null type.
     */
    public static final String ImplementationId = "Default";
    /**
     * Every adclsProperties lookup in this class reads its algorithms, keystores, aliases and
     * passwords from this properties file.
     */
    public static final String PropertiesFile = ADCLSProperties.ADCLSPropertiesFile;
    
    /* private vars */
    private ADCLSProperties adclsProperties;
    private static Logger logger = Log4jManager.getLogger( LicenseProviderDefault.class );
    /**
     * Set by Initialize; buildLicense and readLicense call it for key generation and encryption,
     * so they fail with a NullPointerException if Initialize was never called.
     */
    private CryptoUtil cu;

    /**
     * Only the descriptor is fixed here; no properties or crypto helpers exist until Initialize
     * runs.
     */
    public LicenseProviderDefault() 
    {
        super( new LicenseProviderDescriptor( ImplementationId ) );
    }

    /**
     * Initializes the LicenseProviderDefault
     * @throws LicenseManagerProviderException
     */
    public void Initialize() 
        throws LicenseManagerProviderException
    {
        // Both fields are assigned in one try, so any failure, including an Error, is logged and
        // rethrown as a LicenseManagerProviderException and leaves the provider unusable.
        try 
        {
            cu = new CryptoUtil();
            adclsProperties = ADCLSProperties.getInstance();
        } 
        
        catch (Throwable e) 
        {
            logger.error("Exception caught while initializing the LicenseProvider", e);
            throw new LicenseManagerProviderException("Error occurred while initializing the LicenseProvider.", e);
        } 
        
        logger.info("LicenseProviderDefault provider initialized.");
    }

    /**
     * Creates a DOM structure from the LicenseInformation object
     * 
     * @param linfo  LicenseInformation object to create the DOM from
     * @return The populated document
     * @throws Throwable
     */
    protected Document createDocument( LicenseInformation linfo ) 
    	throws Throwable 
    {
        DocumentBuilderFactory dbf = null;
        DocumentBuilder db;
        Document doc = null;
        // Builds ADCLS > License holding issuer, LicenseType (licenseTypeID, licenseTypeModel),
        // licensee, Conditions and Feature children; loadDOMTree reads back these same tag names,
        // so renaming a tag here needs the same change there.
        LicenseType lt = linfo.getLicenseType();
        Element root_element;
        Element license,issuer,licensetype, id, model,
                conditions, licensee;

        dbf = DocumentBuilderFactory.newInstance();

        try 
        {
            db = dbf.newDocumentBuilder();

            doc = db.newDocument();
            root_element = doc.createElement("ADCLS");
            doc.appendChild(root_element);

            license = doc.createElement("License");

            issuer = doc.createElement("issuer");
            issuer.appendChild(doc.createTextNode(linfo.getIssuer()));
            license.appendChild(issuer);

            licensetype = doc.createElement("LicenseType");
            id = doc.createElement("licenseTypeID");
            id.appendChild(doc.createTextNode(lt.getImplementationId()));
            licensetype.appendChild(id);
            

            license.appendChild(licensetype);

            model = doc.createElement("licenseTypeModel");
            // The model is written with toString and parsed back in loadDOMTree with
            // LicenseModel.valueOf, which round-trips only while toString returns the constant's
            // name.
            model.appendChild(doc.createTextNode(lt.getLicenseModel().toString()));
            licensetype.appendChild(model);

            // licensetype is already a child of license; DOM appendChild moves an existing child
            // to the end instead of copying it, so License still holds a single LicenseType.
            license.appendChild(licensetype);

            licensee = doc.createElement("licensee");
            licensee.appendChild(doc.createTextNode(linfo.getLicensee()));
            license.appendChild(licensee);

            conditions = doc.createElement("Conditions");

            /**
             * Iterate through each condition
             */
            for (Condition cond : linfo.getConditionsSet() ) 
            {
                // The condition id becomes the element name, so it must be a legal XML name or
                // createElement throws a DOMException; setConditions later hands this name to
                // ConditionFactory.
                Element cond_e = doc.createElement(cond.getConditionId());

                /**
                 * iterate thru each property of each condition
                 */
                for (String key : cond.getPropertiesList() ) 
                {
                    String prop = cond.getProperty(key);

                    // A null value aborts building the whole document; the catch below rethrows
                    // this exception unchanged.
                    if( prop == null )
                    {
                        throw new LicenseManagerProviderException("Error creating license structure: Property value is null.");
                    }                    
                    Element property = doc.createElement( key );

                    property.appendChild(doc.createTextNode( prop ));
                    cond_e.appendChild(property);

                    // These appends run once per property, so a condition with no properties is
                    // never attached, and Conditions joins License only when some condition has a
                    // property; repeated appends move the same nodes rather than duplicating them.
                    conditions.appendChild(cond_e);
                    license.appendChild(conditions);
                }
            }
            
            // output feature tags to the DOM structure
            Map<String,Set<String>> features_map = linfo.getFeatures();
            
            // iterate the features
            for( String feature_group : features_map.keySet() )
            {
                // iterate the set of features
                for( String feature_key : features_map.get( feature_group ) )
                {
                    // create the feature element
                    Element feature_e = doc.createElement("Feature");
                    // Each feature becomes one Feature element with its name and group as
                    // attributes; for a map {modules: [report, export]} two elements are written,
                    // both with type "modules", and setFeatures rebuilds the map with
                    // addFeature(type, name).
                    feature_e.setAttribute( "name", feature_key );
                    feature_e.setAttribute( "type", feature_group );
                    
                    // append the feature_e to the license
                    license.appendChild( feature_e );
                }
            }

            // License is attached to the root only after all its children are built; on failure
            // the catch logs and rethrows the original Throwable.
            root_element.appendChild(license);
        } 

        catch (Throwable e) 
        {
            logger.error("Error occurred while creating the license structure.", e);
            throw e;
        }
        
        return doc;
    }

    /**
     * Builds the license and returns it as a byte array
     * @param inputDocument The document to handle
     * @return The generated license
     * @throws Throwable
     */
    public byte[] buildLicense(ByteArrayInputStream inputDocument) 
    	throws Throwable 
    {
        // Hybrid scheme: the XML is encrypted with a generated secret key and only that key is
        // encrypted asymmetrically; Integer.parseInt throws if SECRET_KEY_KEYSIZE is not a number.
        try 
        {
            // generate a secret key to use to encrypt the data
            SecretKey secKey = cu.generateKey( 
            		adclsProperties.getProperty( PropertiesFile,  "SECRET_KEY_ALGORITHM"), 
            		"", 
            		Integer.parseInt( adclsProperties.getProperty( PropertiesFile, "SECRET_KEY_KEYSIZE" ) ) );
            
            // plainData is kept because the digest below is taken over the unencrypted XML, which
            // readLicense recomputes after decrypting.
            byte[] plainData = ConversionUtil.ByteArrayToBytes(inputDocument);
            byte[] ciphertext = cu.encryptData( plainData, secKey, 
            		adclsProperties.getProperty( PropertiesFile,"DATA_ENCRYPTION_ALGORITHM" ) );

            // ks_recv is loaded from KEYSTORE_CLIENT and supplies the client certificate; ks_send is
            // loaded from KEYSTORE_SENDER and supplies the sender's private key.
            KeyStore ks_recv = KeyStore.getInstance(KeyStore.getDefaultType());
            KeyStore ks_send;

            // get the passwords to the key stores
            char[] ks_receiver_pwd = adclsProperties.getProperty( PropertiesFile, "KEYSTORE_CLIENT_PASSWORD").toCharArray();
            char[] ks_sender_pwd = adclsProperties.getProperty( PropertiesFile, "KEYSTORE_SENDER_PASSWORD").toCharArray();

            // load the receiver keystore
            InputStream fis = ResourceLoader.getResourceAsStream( adclsProperties.getProperty(PropertiesFile, "KEYSTORE_CLIENT"));
            // Only the client certificate is read from this keystore here; readLicense uses the
            // client's private key from the same keystore to unwrap the secret key.
            ks_recv.load( fis, ks_receiver_pwd );
            fis.close();

            // load the sender keystore
            ks_send = KeyStore.getInstance(KeyStore.getDefaultType());
            fis = ResourceLoader.getResourceAsStream( adclsProperties.getProperty(PropertiesFile, "KEYSTORE_SENDER") );
            // The sender keystore supplies the signing key; readLicense checks the signature
            // against the sender certificate loaded from SENDER_CERTIFICATE instead.
            ks_send.load( fis, ks_sender_pwd );
            fis.close();

            // msg digest
            MessageDigest messageDigest = MessageDigest.getInstance(
            				adclsProperties.getProperty(PropertiesFile, "MESSAGE_DIGEST_ALGORITHM") );

            // encrypt the secret key using the client's public key and then base64 encode it
            PublicKey pk_cipher = ((X509Certificate) ks_recv.getCertificate( adclsProperties.getProperty( PropertiesFile, "KEYSTORE_ALIAS_CLIENT" ) )).getPublicKey();
            // Only the wrapped form of the secret key leaves this method, so decoding needs the
            // client's private key under KEYSTORE_ALIAS_CLIENT.
            byte[] encSecKey = cu.encryptData( secKey.getEncoded(), pk_cipher,  adclsProperties.getProperty( PropertiesFile, "ASYMMETRIC_ALGORITHM" ) );
            String encSecKey64 = ConversionUtil.encodeBASE64( encSecKey );

            // take the message digest and generate a hex representation
            messageDigest.update( plainData );
            byte[] digestData = messageDigest.digest();
            String digestString = new String();

            // Each byte becomes hex without zero padding, e.g. 0x0A gives "a" and 0xFF gives "ff",
            // so the length varies; readLicense builds its string the same way, which lets the two
            // compare equal.
            for (int i = 0; i < digestData.length; i++) 
                digestString += Integer.toHexString(digestData[i] & 0xFF);

            // create the string to sign
            String packstr = encSecKey64 + "|" + digestString;

            // get sender private key
            char[] pwconst = adclsProperties.getProperty( PropertiesFile, "SENDER_KEY_PASSWORD" ).toCharArray();
            // getKey takes the separate SENDER_KEY_PASSWORD, not the keystore password used by
            // load above.
            PrivateKey pk = (PrivateKey) ks_send.getKey( adclsProperties.getProperty( PropertiesFile,  "KEYSTORE_ALIAS_SENDER" ), pwconst);

            // sign using the sender's private key
            Signature signature = Signature.getInstance( 
            		adclsProperties.getProperty( PropertiesFile, "SIGNATURE_ALGORITHM" ));

            signature.initSign( pk );
            // The signature covers packstr, the wrapped key plus the plaintext digest, not the
            // ciphertext; altered ciphertext is caught in readLicense when the recomputed digest
            // differs.
            signature.update( packstr.getBytes() );
            
            // get the signed data
            byte[] signedData = signature.sign();

            // concatenate the data into one file
            byte[] out = ConversionUtil.concatenateByte(
            		ConversionUtil.encodeBASE64(packstr.getBytes()).getBytes(), 
            		ConversionUtil.encodeBASE64(signedData).getBytes(), 
            		ConversionUtil.encodeBASE64(encSecKey).getBytes(), 
            		ConversionUtil.encodeBASE64(ciphertext).getBytes());

            // The four Base64 parts are in the order packstr, signature, wrapped key, ciphertext,
            // which is the order readLicense expects them, separated by '@'; the wrapped key also
            // sits inside packstr, but readLicense decrypts the copy in part 3.
            return out;
        } 
        catch (Throwable e) 
        {
            logger.error("An error occurred while building the license.", e);
            // Logged here and rethrown unchanged; generateLicense wraps it in a
            // LicenseManagerProviderException.
            throw e;
        }
    }

    /**
     * Load the DOM tree into the LicenseInformation object 
     * @param linfo LicenseInformation object to populate
     * @param doc The DOM document
     * @throws LicenseValidatorConditionFactoryException
     * @throws LicenseValidatorConditionException
     */
    protected void loadDOMTree( LicenseInformation linfo, Document doc ) 
    	throws LicenseValidatorConditionFactoryException, LicenseValidatorConditionException 
    { 
        // read in the "ADCLS" element
        Element root_e = doc.getDocumentElement();
        
        // getTextValue searches all descendants of ADCLS and takes the first match, so tags are
        // found wherever createDocument nested them; a missing tag yields null.
        linfo.setIssuer( 
        		getTextValue(root_e, "issuer") );
        
        linfo.setLicensee(
        		getTextValue(root_e, "licensee") );
        
        // valueOf throws IllegalArgumentException when the model text is not a LicenseModel
        // constant name and NullPointerException when the tag is missing; either ends
        // getLicenseInformation with an exception.
        linfo.setLicenseType(
        	new LicenseType(
        			getTextValue(root_e, "licenseTypeID"),
        			LicenseType.LicenseModel.valueOf( 
        					getTextValue(root_e, "licenseTypeModel") ) ) );
        
        // Conditions and features are added to the collections linfo already holds, so calling
        // this on a non-empty object adds to its contents rather than replacing them.
        this.setConditions(linfo, root_e);
        this.setFeatures(linfo, root_e);
    }
    
    /**
     * Process the conditions (if any) and set them into the LicenseInformation
     * @param linfo A LicenseInformation object
     * @param root_e The root element
     * @throws LicenseValidatorConditionException
     * @throws LicenseValidatorConditionFactoryException
     */
    protected void setConditions( LicenseInformation linfo, Element root_e )
    	throws LicenseValidatorConditionException, LicenseValidatorConditionFactoryException
    { 
    	Element ele = null;
        String sValue = null;
        Condition cond = null;
    	
    	// Only the first Conditions element is read, and every child must be an Element; a text
    	// node such as whitespace indentation would fail the casts below.
    	NodeList cond_n = root_e.getElementsByTagName("Conditions");

        if( cond_n != null && cond_n.getLength() > 0 )
        {
            Node childNode = cond_n.item(0);

            NodeList ele_n = childNode.getChildNodes();

            if( ele_n != null && ele_n.getLength() > 0 )
            {
                for (int i = 0; i < ele_n.getLength(); i++) 
                {                           
                    ele = (Element)ele_n.item(i);

                    ele.getFirstChild().getNodeValue();

                    // The element name is the condition id that createDocument took from
                    // getConditionId; ConditionFactory turns it back into a Condition.
                    cond = ConditionFactory.createCondition( ele.getNodeName() );

                    NodeList props_n = ele.getChildNodes();

                    if( props_n != null && props_n.getLength() > 0 )
                    {
                        for (int k = 0; k < props_n.getLength(); k++) 
                        {
                            // Each property element's name and first text value are set on the
                            // condition; a property element with no text has no first child and
                            // throws NullPointerException.
                            ele = (Element)props_n.item(k);                                        
                            sValue = ele.getFirstChild().getNodeValue();                            
                            cond.setProperty( ele.getNodeName(), sValue );
                        }
                        
                        // Only conditions with at least one property are added, which matches
                        // createDocument, since it never writes a condition without properties.
                        linfo.getConditionsSet().add( cond );
                    }
                }
            }
        }    	
    }
    
    /**
     * Process the features element(s) and set them in the LicenseInformation object
     * @param linfo LicenseInformation object
     * @param root_e Root Element
     * @throws LicenseValidatorConditionException
     * @throws LicenseValidatorConditionFactoryException
     */
    protected void setFeatures( LicenseInformation linfo, Element root_e )
    	throws LicenseValidatorConditionException, LicenseValidatorConditionFactoryException
    { 
        Element ele = null;
        
    	// Feature elements are matched at any depth, in document order; getAttribute returns an
    	// empty string for a missing attribute, so such a feature is added under an empty type or
    	// name.
    	NodeList cond_n = root_e.getElementsByTagName("Feature");
    	
    	for( int i = 0; i < cond_n.getLength(); i++ )
    	{
    		ele = (Element) cond_n.item(i);
    		
    		linfo.addFeature(ele.getAttribute("type"), ele.getAttribute("name"));
    	}  
    }
    
    
    /**
     * Returns the text value of the element if the tag can be found
     * @param ele A DOM Element
     * @param tag element tag to lookup in the DOM Element
     * @return String value of the first child value of the element
     */
    protected String getTextValue( Element ele, String tag )
    {    	
    	String textVal = null;
    	
    	// Returns the first child's value of the first matching element, e.g. "abc" for
    	// <licensee>abc</licensee>; null when the tag is absent, and a NullPointerException when
    	// the element exists but is empty.
    	NodeList elements_n = ele.getElementsByTagName(tag);
    	
    	if( elements_n != null && elements_n.getLength() > 0 )
    	{
    		Element element = (Element) elements_n.item(0);
    		
    		textVal = element.getFirstChild().getNodeValue();
    	}
    	
    	return textVal;
    }

    /**
     * Attempts to generate a license from the given LicenseInformation object
     * @param linfo The given LicenseInformation object
     * @return The generated License
     * @throws LicenseManagerProviderException
     */
    @Override
    public synchronized License generateLicense( LicenseInformation linfo )
            throws LicenseManagerProviderException 
    {
    	// generateLicense, getLicenseInformation and verifyLicense are synchronized on the
    	// provider; buildLicense and readLicense are public but unsynchronized when called
    	// directly.
    	License license = new LicenseDefault();
        byte[] data;

        try
        {
            // Pipeline: LicenseInformation to DOM, DOM to XML bytes, then buildLicense produces
            // the encoded file that the License loads.
            data = buildLicense( ConversionUtil.XMLtoByteArrayInputStream( this.createDocument( linfo ) ) );
            
            ByteArrayInputStream s = new ByteArrayInputStream( data );
            
            // available() on a ByteArrayInputStream is the count of unread bytes, here
            // data.length, so the whole encoded file is loaded.
            license.loadFromStream( s, s.available());
        } 

        catch (Throwable ex) 
        {
        	// Any failure in the pipeline, including exceptions rethrown by createDocument and
        	// buildLicense, reaches callers as this single exception type with the original as its
        	// cause.
        	throw new LicenseManagerProviderException("An error has occured while generating the license.", ex);
        } 

        return license;
    }

    /**
     * Generate a LicenseInformation object from the given license
     * @param license The license file to be decoded
     * @return The LicenseInformation object
     * @throws LicenseManagerProviderException
     */
    @Override
    public synchronized LicenseInformation getLicenseInformation( License license )
    	throws LicenseManagerProviderException 
    { 
        LicenseInformation linfo = LicenseInformationFactory.create();
        try 
        {
        	// readLicense verifies and decrypts, the plaintext is parsed into a DOM, and
        	// loadDOMTree fills linfo; a bad signature or digest ends here as an exception, never
        	// as a partly filled object.
        	loadDOMTree(linfo, ConversionUtil.InputStreamToDOM( ConversionUtil.ByteToInputStream( readLicense( license ) ) ) );
        } 
        
        catch ( Throwable ex )
        {
            // The cause's message is reused, so a failed signature check reaches callers as
            // "License file is not valid.".
            throw new LicenseManagerProviderException(ex.getMessage(), ex);
        }
        
        return linfo;
    }

    @Override
    public synchronized boolean verifyLicense( License license )
            throws LicenseManagerProviderException 
    {
        boolean license_valid = false;        
        byte[] data = null;

        try 
        {
        	// readLicense throws on a bad signature or digest, so an invalid license surfaces as
        	// LicenseManagerProviderException, not false; false comes only when decryption
        	// succeeds and yields zero bytes.
        	data = readLicense( license );
        } 
        catch (Throwable ex) 
        {
        	throw new LicenseManagerProviderException("An error occurred while verifying the license", ex);
        }
        
        if( data.length > 0 )
        	license_valid = true;
        else
        	license_valid = false;
        
        return license_valid;
    }

    /**
     * Read the license file.  
     * @param licenseFile The license to read
     * @return The contents of the license file
     * @throws Throwable
     */
    public byte[] readLicense(License licenseFile) 
    	throws Throwable 
    {    	
        // Fetched before the try, so a failure here propagates without the error log written by
        // the catch below.
        char[] ks_receiver_pwd = adclsProperties.getProperty(PropertiesFile, "KEYSTORE_CLIENT_PASSWORD").toCharArray();
        byte[] plainText = null;
        InputStream fis = null;
        KeyStore ks_recv = null;

        try 
        {
        	// read in the license document
        	byte[] inputDoc_b = ConversionUtil.InputStreamToBytes( licenseFile.getStream() );
        	 	
        	// seperate the various parts of the license
        	byte[] part1_dup, part2_dup, part3_dup, part4_dup;
        	int part1_size, part2_size, part3_size, part4_size;
        	boolean part_loop = false;
        	int part_index = 0;
        	
        	int size = inputDoc_b.length;
        	int counter = 0;
        	// The file is read as four Base64 parts separated by '@', in the order buildLicense
        	// writes them: packstr, signature, wrapped secret key, ciphertext.
        	String demar = "@";
        	
        	// part 1 of 4
        	while( counter < size && !part_loop )
        	{
        		// Counting pass: each loop counts bytes up to the next '@' and also steps past it,
        		// since counter advances on the delimiter. For "ab@c@de@f" the sizes are 2, 1, 2
        		// and 1; with fewer delimiters the later parts get size 0, and the fourth part may
        		// end at the end of input.
        		if( demar.getBytes()[0] != (byte) inputDoc_b[counter] )
        		{
        			part_index++;
        		}
        		else
        		{
        			part_loop = true;
        		}
        		counter++;
        	}
        	part1_size = part_index;
        	
        	// part 2 of 4
        	part_index = 0;
        	part_loop = false;
        	while( counter < size && !part_loop )
        	{
        		if( demar.getBytes()[0] != (byte) inputDoc_b[counter] )
        		{
        			part_index++;
        		}
        		else
        		{
        			part_loop = true;
        		}
        		counter++;
        	}
        	part2_size = part_index;
        	
        	// part 3 of 4
        	part_index = 0;
        	part_loop = false;
        	while( counter < size && !part_loop )
        	{
        		if( demar.getBytes()[0] != (byte) inputDoc_b[counter] )
        		{
        			part_index++;
        		}
        		else
        		{
        			part_loop = true;
        		}
        		counter++;
        	}
        	part3_size = part_index;
        	
        	// part 4 of 4
        	part_index = 0;
        	part_loop = false;
        	while( counter < size && !part_loop )
        	{
        		if( demar.getBytes()[0] != (byte) inputDoc_b[counter] )
        		{
        			part_index++;
        		}
        		else
        		{
        			part_loop = true;
        		}
        		counter++;
        	}
        	part4_size = part_index;

        	// size each part to its counted length
        	part1_dup = new byte[part1_size];
        	part2_dup = new byte[part2_size];
        	part3_dup = new byte[part3_size];
        	part4_dup = new byte[part4_size];

        	// Second pass over the same bytes from the start, copying each part into an array of
        	// exactly its counted size.
        	counter = 0;
        	part_index = 0;
        	part_loop = false;

        	// regenerate part 1
        	while( counter < size && !part_loop )
        	{
        		if( demar.getBytes()[0] != (byte) inputDoc_b[counter] )
        		{
        			// Part 1 starts at offset 0, so counter equals the index into part1_dup here.
        			part1_dup[counter] = (byte) inputDoc_b[counter];
        			part_index++;
        		}
        		else
        		{
        			part_loop = true;
        		}
        		counter++;
        	}

        	//regenerate part 2
        	part_index = 0;
        	part_loop = false;
        	while( counter < size && !part_loop )
        	{
        		if( demar.getBytes()[0] != (byte) inputDoc_b[counter] )
        		{
        			// counter keeps running through the whole input while part_index restarts at 0
        			// for each part.
        			part2_dup[part_index] = (byte) inputDoc_b[counter];
        			part_index++;
        		}
        		else
        		{
        			part_loop = true;
        		}
        		counter++;
        	}

        	// regenerate part 3
        	part_index = 0;
        	part_loop = false;
        	while( counter < size && !part_loop )
        	{
        		if( demar.getBytes()[0] != (byte) inputDoc_b[counter] )
        		{
        			part3_dup[part_index] = (byte) inputDoc_b[counter];
        			part_index++;
        		}
        		else
        		{
        			part_loop = true;
        		}
        		counter++;
        	}

        	// regenerate part 4
        	part_index = 0;
        	part_loop = false;
        	while( counter < size && !part_loop )
        	{
        		if( demar.getBytes()[0] != (byte) inputDoc_b[counter] )
        		{
        			part4_dup[part_index] = (byte) inputDoc_b[counter];
        			part_index++;
        		}
        		else
        		{
        			part_loop = true;
        		}
        		counter++;
        	}

        	// all the parts have been seperated out.  reassign them
            String packstr = new String(ConversionUtil.decodeBASE64( new String( part1_dup ) ) );
            // Each part is Base64 text decoded back to bytes; packstr is rebuilt as a String
            // because both the signature and the digest were taken from its text.
            byte[] signedData = ConversionUtil.decodeBASE64( new String( part2_dup ) );
            byte[] encSecKey = ConversionUtil.decodeBASE64( new String( part3_dup ) );
            byte[] ciphertext = ConversionUtil.decodeBASE64( new String( part4_dup ) );

            ks_recv = KeyStore.getInstance(KeyStore.getDefaultType());

            // load the receiver keystore
            fis = ResourceLoader.getResourceAsStream( adclsProperties.getProperty(PropertiesFile, "KEYSTORE_CLIENT") );
            // The client keystore supplies the private key that unwraps the secret key; it is
            // loaded before the signature check but only used once that check passes.
            ks_recv.load(fis, ks_receiver_pwd);
            fis.close();

            // get the sender's public key
            fis = ResourceLoader.getResourceAsStream( adclsProperties.getProperty(PropertiesFile, "SENDER_CERTIFICATE") );
            CertificateFactory cf = CertificateFactory.getInstance( adclsProperties.getProperty(PropertiesFile, "CERTIFICATE_TYPE") );
            // The sender certificate comes from a resource file, not a keystore; its public key
            // checks the signature buildLicense made with the sender's private key.
            X509Certificate whlsCert = (X509Certificate)cf.generateCertificate(fis);
            fis.close();

            PublicKey pk = whlsCert.getPublicKey();

            // init signature object
            Signature signant = Signature.getInstance(
            		adclsProperties.getProperty(PropertiesFile, "SIGNATURE_ALGORITHM") );
            
            signant.initVerify(pk);
            // Verifying packstr's bytes shows that the wrapped key and digest came from the
            // sender; the ciphertext is checked afterwards through the digest.
            signant.update(packstr.getBytes());

            if (signant.verify( signedData )) 
            {
                // signature is valid
                // get the recipients private key
                char[] pwconst = adclsProperties.getProperty(PropertiesFile, "CLIENT_KEY_PASSWORD").toCharArray();
                PrivateKey pk_plain = (PrivateKey) ks_recv.getKey(adclsProperties.getProperty(PropertiesFile, "KEYSTORE_ALIAS_CLIENT"), pwconst);

                // get the digest
                String digeststr = new String(packstr);
                // Everything after the first '|' is the hex digest, e.g. "abc|a3ff0" gives
                // "a3ff0"; the wrapped key before it is not used here, since part 3 is the key
                // that gets decrypted.
                byte[] digest = digeststr.substring(digeststr.indexOf("|") + 1).getBytes();

                // decrypt the encrypted secret key
                byte[] secKey = cu.decryptData(encSecKey, pk_plain, 
                		adclsProperties.getProperty(PropertiesFile, "ASYMMETRIC_ALGORITHM"));

                // turn the secret key into a SecretKeySpec object to then decrypt
                SecretKeySpec secKeySpec = new SecretKeySpec(secKey, 
                		adclsProperties.getProperty(PropertiesFile, "SECRET_KEY_ALGORITHM"));
                
                // The secret key, unwrapped with the client's private key, decrypts the XML with
                // the same DATA_ENCRYPTION_ALGORITHM that buildLicense used.
                plainText = cu.decryptData(ciphertext, secKeySpec, 
                		adclsProperties.getProperty(PropertiesFile, "DATA_ENCRYPTION_ALGORITHM"));

                // verify the message digest
                MessageDigest messageDigest = MessageDigest.getInstance( 
                		adclsProperties.getProperty(PropertiesFile, "MESSAGE_DIGEST_ALGORITHM") );
                
                messageDigest.update(plainText);

                byte[] plain_with_hash = messageDigest.digest();
                String hashstr = new String();

                // Built exactly like the hex string in buildLicense, unpadded, so equal digests
                // give equal strings.
                for (int i = 0; i < plain_with_hash.length; i++) {
                    hashstr += Integer.toHexString(plain_with_hash[i] & 0xFF);
                }

                // compare the two hashes
                if (!hashstr.equals(new String(digest))) {
                	logger.warn("An invalid license has been found.");
                    // A mismatch means the decrypted XML differs from what was signed; the catch
                    // below logs and rethrows this exception.
                    throw new Exception("An invalid license has been found");
                }
            } 

            else
            {
                logger.warn("Signature verification failed.");
                // A failed signature check throws rather than returning, so plainText is returned
                // only after both checks pass.
                throw new Exception("License file is not valid.");
            }

        } 

        catch (Throwable e) 
        {
        	logger.error("An error occurred while reading the license.", e);
            throw e;
        } 
        return plainText;
    }
}
