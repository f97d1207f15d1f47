// Stand-in for the S-63 permit repository (licence service that cannot be had here): it is never
// valid, holds no cell permits and decrypts nothing. No key and no switch makes it valid.
package dk.sybemex.enc.repository;

import dk.sybemex.enc.s63.MetaPermitFileEntry;
import dk.sybemex.enc.s63.SSEException;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class Repository {

	public static File rootDir;

	private static final Repository instance = new Repository();

	public static Repository getInstance() {
		return instance;
	}

	public boolean isRepositoryValid() {
		return false;
	}

	public void sanityCheck() throws SSEException {
		throw new SSEException("No valid S-63 permit repository in " + rootDir);
	}

	public List<MetaPermitFileEntry> getCellPermits() {
		return Collections.emptyList();
	}

	/**
	 * Nothing decrypts: the empty name tells the callers that the cell could not be decrypted.
	 */
	public String getDecryptedFile(File encrypted) {
		return "";
	}

	public void removeDecryptedFile(String fileName) {
	}
}
