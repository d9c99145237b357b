/*
 * Derives machine identifiers for licensing. getGeneratorId persists a per-user seed through
 * java.util.prefs, made from the MAC address of the interface holding the local host address plus
 * the current time, and returns the first 8 bytes of its SHA-1 as 16 hex digits, so the value
 * stays stable across restarts for that user. getOldGeneratorId hashes the bare MAC the same way
 * without storing anything, and getMachineId reads a prefix of a fresh VMID. The MAC-based methods
 * return "docker" when the interface has no hardware address, getGeneratorId only before a seed is
 * stored.
 */
package com.renvabex.webplex.adcls.common;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.rmi.dgc.VMID;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class MachineIdUtil {

	// 8 chars of hash
	static final int ADDR_HASH_LENGTH = 8;

	/**
	 * 
	 * @return - a string representing vm-uid (unique during VM lifetime)
	 */
	public static String getMachineId() {
		VMID vmid = new VMID();
		String s = vmid.toString();
		// Keeps the text before the first colon; the call depends on the VMID string containing
		// one, since indexOf returns -1 otherwise and substring throws.
		return s.substring(0, s.indexOf(":"));
	}

    static public String getOldGeneratorId() throws UnknownHostException, SocketException {
		StringBuilder builder = new StringBuilder();

		NetworkInterface nic = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
		// Unlike getGeneratorId, a local host address held by no interface is an error here rather
		// than "docker".
		if ( nic==null ) throw new UnknownHostException( "NetworkInterface was null" );
		byte[] mac = nic.getHardwareAddress();

		if (mac == null) {
			return "docker";
		}

		// calculate hash

		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance( "SHA" );
			ByteArrayOutputStream bos = new ByteArrayOutputStream( 4*16 );
			DataOutputStream dos = new DataOutputStream( new DigestOutputStream(bos, md) );

			dos.write(mac, 0, mac.length);

			dos.flush(); // flush to md...
		} catch (NoSuchAlgorithmException e) {
			// never happens
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		byte[] digest = md.digest();
		// SHA-1 yields 20 bytes, so 8 are kept and the loop below turns them into 16 hex
		// characters; %02x formats a negative byte as its unsigned value, for example -1 as ff.
		int length = Math.min(ADDR_HASH_LENGTH, digest.length);
		byte[] addressHash = new byte[length];
		System.arraycopy( digest, 0, addressHash, 0, length );

		// convert to a hex string
		for (int i = 0; i < addressHash.length; i++) {
	     String g = String.format("%02x", addressHash[i]);
	        builder.append(g);
	    }
		return builder.toString();
    }

	/**
	 * 
	 * @return - a string representing a 64 bit long node number
	 */
	static public String getGeneratorId() {
		
		MessageDigest md = null;


		byte[] addressHash;
		Preferences p = Preferences.userRoot().node(MachineIdUtil.class.getName());
		// An empty default marks a first run for this OS user; later runs reuse the stored seed
		// and skip the network lookup.
		byte[] mac = p.getByteArray("node", new byte[0]);
		if (mac.length == 0) {
			try {
				NetworkInterface nic = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
				// a local host address that no interface holds reads as one without a hardware address
				mac = nic == null ? null : nic.getHardwareAddress();
				if (mac == null) {
					return "docker";
				}

				// calculate hash
				try {
					md = MessageDigest.getInstance( "SHA" );
					ByteArrayOutputStream bos = new ByteArrayOutputStream( 4*16 );
					DataOutputStream dos = new DataOutputStream( new DigestOutputStream(bos, md) );

					dos.write(mac, 0, mac.length);
					
					// IMPORTANT: Make it so the MAC address should be unique
					// even for virtual boxes
					dos.writeBytes(new Date().toString());

					dos.flush(); // flush to md...
				} catch (NoSuchAlgorithmException e) {
					// never happens
					throw new RuntimeException(e);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}

				// Only the first 8 digest bytes become the stored seed, replacing the raw MAC.
				byte[] digest = md.digest();
				int length = Math.min(ADDR_HASH_LENGTH, digest.length);
				addressHash = new byte[length];
				System.arraycopy( digest, 0, addressHash, 0, length );
				mac = addressHash;
			} catch (UnknownHostException e) {
				throw new RuntimeException(e);
			} catch (SocketException e) {
				throw new RuntimeException(e);
			}
		}
		// The seed is written back on every call, including when it was just read from the store.
		p.putByteArray("node", mac);
		try {
			p.flush();
			p.sync();
		} catch (BackingStoreException e) {
			// A failed flush is only printed, so the id is still returned but may not survive a
			// restart.
			e.printStackTrace();
		}

		// calculate hash

		try {
			// The seed is hashed a second time, so the returned id is not the stored bytes
			// themselves.
			md = MessageDigest.getInstance( "SHA" );
			ByteArrayOutputStream bos = new ByteArrayOutputStream( 4*16 );
			DataOutputStream dos = new DataOutputStream( new DigestOutputStream(bos, md) );

			dos.write(mac, 0, mac.length);

			dos.flush(); // flush to md...
		} catch (NoSuchAlgorithmException e) {
			// never happens
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		StringBuilder builder = new StringBuilder();
		byte[] digest = md.digest();
		int length = Math.min(ADDR_HASH_LENGTH, digest.length);
		addressHash = new byte[length];
		System.arraycopy( digest, 0, addressHash, 0, length );

		// convert to a hex string
		for (int i = 0; i < addressHash.length; i++) {
	     String g = String.format("%02x", addressHash[i]);
	        builder.append(g);
	    }
		return builder.toString();
	}
}
