/*
 * Bucket-chain node in SkyDbPageHash, pairing a page number with its page.
 */
package au.com.velvaza.ecssdk.skydb;

final class SkyDbPageHashEntry {
	int key;
	SkyDbPage value;
	/**
	 * Next entry in the same bucket; null ends the chain.
	 */
	SkyDbPageHashEntry next;
}
