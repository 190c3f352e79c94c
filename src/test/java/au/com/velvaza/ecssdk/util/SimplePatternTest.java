/*
 * Checks that SimplePattern matches whole names with '*' for any run of characters and '?' for
 * exactly one. Matching is case-sensitive unless the second constructor argument is true. The
 * static LIKE form takes the multi and single wildcard characters from the caller.
 */
package au.com.velvaza.ecssdk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * File patterns (backup sets, poll directories) and LIKE conditions (storage, SkyDb).
 */
public class SimplePatternTest {
	@Test
	public void wildcardsMatchTheWholeName() {
		SimplePattern full = new SimplePattern("vti_backup_????????_??????_full*");
		assertTrue(full.matches("vti_backup_20240131_235959_full"));
		assertTrue(full.matches("vti_backup_20240131_235959_full.zip"));
		assertFalse(full.matches("vti_backup_20240131_235959_incr.zip"));
		// The date part has seven digits, so the eight '?' cannot match.
		assertFalse(full.matches("vti_backup_2024013_235959_full.zip"));
		assertFalse(full.matches("VTI_BACKUP_20240131_235959_FULL.ZIP"));
		// There is no leading '*', so the match must start at the first character.
		assertFalse(full.matches("old_vti_backup_20240131_235959_full"));

		SimplePattern log = new SimplePattern("*.log", true);
		assertTrue(log.matches("VTI_1.LOG"));
		assertTrue(log.matches(".log"));
		assertFalse(log.matches("vti.log.bak"));
		assertTrue(new SimplePattern("a*b*c").matches("aXbYbZc"));
		// The final 'c' must end the name.
		assertFalse(new SimplePattern("a*b*c").matches("aXbYbZ"));
	}

	@Test
	public void likeMatchesWithGivenWildcards() {
		assertTrue(SimplePattern.matches("AB%_", '%', '_', "ABC"));
		assertFalse(SimplePattern.matches("AB%_", '%', '_', "AB"));
		assertTrue(SimplePattern.matches("%", '%', '_', ""));
		assertTrue(SimplePattern.matches("%MAT%", '%', '_', "FORMAT"));
		assertFalse(SimplePattern.matches("%MAT", '%', '_', "MATTER"));
		// With '%' and '_' as wildcards, '*' is a literal character.
		assertTrue(SimplePattern.matches("_*_", '%', '_', "x*y"));
		assertFalse(SimplePattern.matches("_*_", '%', '_', "xyz"));
	}
}
