/*
 * Runs one set of storage calls against each handler type named by the parameters, and checks
 * counts and fetched names after each step. open builds a config section in memory, opens the
 * handler from it and drops the test table, so each test starts with no rows in it. close runs
 * after every test and closes whatever handler that test opened. Tests that depend on fetch order
 * or indexes skip the "file" type through Assume, and the "jdbc" type is skipped when no URL is
 * set.
 */
package au.com.velvaza.ecssdk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.vti.VtiSessionRequestFunctionKey;
import au.com.velvaza.vti.VtiStoredHostInterface;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/**
 * The same storage calls on the file, SkyDb and JDBC handlers. The JDBC case reads its URL
 * (user and password included) from the system property or environment variable VTI_TEST_JDBC_URL
 * and is skipped without it.
 */
@RunWith(Parameterized.class)
public class StorageHandlerTest {

  private static final String TABLE = "vti_hostif";

  @Parameterized.Parameters(name = "{0}")
  public static Collection<Object[]> handlers() {
    // Each one-element row becomes the constructor argument, and "{0}" labels each run with its
    // type.
    return Arrays.asList(new Object[][] {{"file"}, {"skydb"}, {"jdbc"}});
  }

  private final String type;
  /**
   * Assigned from open, so it stays null when open is skipped or throws, and close then does
   * nothing.
   */
  private StorageHandler handler;

  public StorageHandlerTest(String type) {
    this.type = type;
  }

  /** Opens the handler the way VtiStorage does, from a storage section naming the type. */
  private StorageHandler open() throws Exception {
    String dir = Files.createTempDirectory("storage").toString();
    // The system property wins; the environment variable is only the fallback. For the other types
    // url may be null and is stored as it is.
    String url = System.getProperty("VTI_TEST_JDBC_URL", System.getenv("VTI_TEST_JDBC_URL"));
    // The condition always holds for "file" and "skydb". For "jdbc" it fails only without a URL,
    // which marks the test skipped rather than failed.
    Assume.assumeTrue("VTI_TEST_JDBC_URL is not set", url != null || !type.equals("jdbc"));
    ConfigFile config = new ConfigFile();
    config.setString("Storage", "!ECSSDK_CFGKEY_STORAGE_TYPE", type);
    config.setString("Storage", "!ECSSDK_CFGKEY_STORAGE_ROOT_DIRECTORY", dir);
    config.setString("Storage", "!ECSSDK_CFGKEY_STORAGE_DATABASE_FILE_NAME", dir + File.separator + "test.db");
    config.setString("Storage", "!ECSSDK_CFGKEY_STORAGE_DATABASE_URL", url);
    config.setString("Storage", "!ECSSDK_CFGKEY_STORAGE_INDEX_REBUILD", "yes");
    StorageHandler opened = StorageHandler.makeFromConfigFile(config, "Storage", "Storage");
    // Dropping the table first keeps rows left in a database from an earlier run from changing the
    // counts below.
    try {
      opened.destroyTable(TABLE);
    } catch (StorageException e) {
      // not there yet
    }
    return opened;
  }

  @After
  public void close() throws Exception {
    if (handler != null) {
      // Runs after every test, passed or failed.
      handler.close(true);
    }
  }

  private static StorageSelectCondition where(String field, int operator, String value) {
    return new StorageSelectCondition(field, operator, value);
  }

  private static String names(Storable[] items) {
    StringBuffer out = new StringBuffer();
    for (int i = 0; i < items.length; i++) {
      // The separator goes only before the second and later items, so three rows give
      // "alpha,beta2,gamma". The cast requires every item to be a host interface row.
      out.append(i > 0 ? "," : "").append(((VtiStoredHostInterface)items[i]).getName());
    }
    return out.toString();
  }

  @Test
  public void storesFetchesUpdatesAndDeletes() throws Exception {
    handler = open();
    StorageTable table = new VtiStoredHostInterface().getStorageTable();
    handler.checkTable(table, true, false);

    // Keys 10, 1 and 2 are stored out of order so that the ordered fetch proves sorting; 10 sorts
    // after 2 only numerically, not as text.
    handler.storeMany(new Storable[] {new VtiStoredHostInterface(10, "gamma"),
      new VtiStoredHostInterface(1, "alpha"), new VtiStoredHostInterface(2, "beta")});
    // Storing key 2 again replaces that row: the count stays 3 and key 2 reads back as "beta2".
    handler.store(new VtiStoredHostInterface(2, "beta2"));
    try {
      // With these flags a duplicate key must raise StorageException instead of replacing the row.
      handler.store(new VtiStoredHostInterface(1, "again"), true, false);
      fail("duplicate key stored");
    } catch (StorageException e) {
      // expected
    }
    assertEquals(3, handler.countRows(TABLE));

    // By key, by condition, ordered (numeric order, then descending string order).
    assertEquals("beta2", names(handler.fetchWhere(TABLE, where("hostInterfaceId", StorageSelectCondition.EQ_OPERATOR, "2"))));
    assertEquals("alpha,beta2,gamma", names(handler.fetchAll(TABLE,
      new StorageOrderSpecification[] {new StorageOrderSpecification("hostInterfaceId")})));
    // "*a" matches names ending in 'a', so gamma and alpha match but not beta2; descending order
    // gives gamma, then alpha.
    assertEquals("gamma,alpha", names(handler.fetchWhere(TABLE, where("name", StorageSelectCondition.LK_OPERATOR, "*a"),
      new StorageOrderSpecification[] {new StorageOrderSpecification("name", false)})));
    final Vector seen = new Vector();
    // GT 1 matches keys 2 and 10, and descending order hands over 10 (gamma) first. The processor
    // returns false, and the count is expected to be 1, so processing stops after the first row.
    assertEquals(1, handler.processWhere(TABLE, where("hostInterfaceId", StorageSelectCondition.GT_OPERATOR, "1"),
      new StorageOrderSpecification[] {new StorageOrderSpecification("hostInterfaceId", false)},
      new StorageItemProcessor() {
        public boolean process(StorageTable t, Storable item) {
          seen.addElement(item);
          return false;
        }
      }));
    assertEquals("gamma", ((VtiStoredHostInterface)seen.elementAt(0)).getName());

    // Update and delete where, delete by key.
    assertEquals(2, handler.updateWhere(TABLE, new StorageUpdateValue[] {new StorageUpdateValue("name", "new")},
      where("hostInterfaceId", StorageSelectCondition.GE_OPERATOR, "2")));
    // Keys 2 and 10 now read "new"; alpha keeps its name.
    assertEquals(2, handler.countRows(TABLE, where("name", StorageSelectCondition.EQ_OPERATOR, "new")));
    assertEquals(1, handler.deleteWhere(TABLE, where("name", StorageSelectCondition.SW_OPERATOR, "al")));
    // delete matches by key alone, so the empty name still removes key 10, leaving only key 2.
    handler.delete(new VtiStoredHostInterface(10, ""));
    assertEquals("new", names(handler.fetchAll(TABLE)));

    // A rolled-back store is gone (the file handler undoes nothing), a committed one stays.
    handler.beginTransaction();
    assertTrue(handler.hasOpenTransaction());
    handler.store(new VtiStoredHostInterface(5, "rolled back"));
    handler.rollbackTransaction();
    assertFalse(handler.hasOpenTransaction());
    // The file handler keeps row 5, so it counts 2 rows, the others 1. The delete below removes
    // row 5 so that both paths carry on from one row.
    assertEquals(type.equals("file") ? 2 : 1, handler.countRows(TABLE));
    handler.deleteWhere(TABLE, where("hostInterfaceId", StorageSelectCondition.EQ_OPERATOR, "5"));
    handler.beginTransaction();
    handler.store(new VtiStoredHostInterface(6, "committed"));
    handler.commitTransaction();
    // Key 2 plus the committed key 6.
    assertEquals(2, handler.countRows(TABLE));

    // Rebuilding the indices of the unchanged table keeps rows and key lookup.
    assertFalse(handler.checkTable(table, true, false));
    handler.buildSecondaryIndex(table, new StorageIndex("vti_hostif_name", new String[] {"name"}));
    assertEquals("committed", names(handler.fetchWhere(TABLE, where("hostInterfaceId", StorageSelectCondition.EQ_OPERATOR, "6"))));
    assertTrue(handler.isStillValid());

    // Updating all rows (no criterion) reaches every row.
    assertEquals(2, handler.updateAll(TABLE, new StorageUpdateValue[] {new StorageUpdateValue("name", "all")}));
    assertEquals(2, handler.countRows(TABLE, where("name", StorageSelectCondition.EQ_OPERATOR, "all")));
  }

  /** A stored request's function keys come back in the order they were numbered (the file handler keeps no order). */
  @Test
  public void functionKeysComeBackInSequence() throws Exception {
    Assume.assumeFalse(type.equals("file"));
    handler = open();
    // A text order on the number or on "F9" and "F10" would put ten first; the assertions expect
    // nine first.
    VtiSessionRequestFunctionKey nine = new VtiSessionRequestFunctionKey("R", 9, 1, 1, 1, "F", "F9", 0, "", true, true, "nine", "", 0);
    handler.checkTable(nine.getStorageTable(), true, false);
    // open drops only vti_hostif, so rows of this table left from an earlier run on the same
    // database are removed here.
    handler.deleteWhere("vti_sreqfkey", where("requestId", StorageSelectCondition.EQ_OPERATOR, "R"));
    handler.store(nine);
    handler.store(new VtiSessionRequestFunctionKey("R", 10, 1, 1, 1, "F", "F10", 0, "", true, true, "ten", "", 0));
    Storable[] keys = handler.fetchWhere("vti_sreqfkey", where("requestId", StorageSelectCondition.EQ_OPERATOR, "R"));
    assertEquals("nine", ((VtiSessionRequestFunctionKey)keys[0]).getFkeyText());
    assertEquals("ten", ((VtiSessionRequestFunctionKey)keys[1]).getFkeyText());
  }

  /** An index on a field the table lacks is refused, naming the field (the file handler keeps no indexes). */
  @Test
  public void indexOnAMissingFieldIsRefused() throws Exception {
    Assume.assumeFalse(type.equals("file"));
    handler = open();
    StorageTable table = new VtiStoredHostInterface().getStorageTable();
    handler.checkTable(table, true, false);
    try {
      handler.buildSecondaryIndex(table, new StorageIndex("vti_hostif_missing", new String[] {"missing"}));
      fail("index built");
    } catch (StorageException e) {
      // The actual message is the failure text, so it shows if the field name is missing from it.
      assertTrue(e.getMessage(), e.getMessage().contains("missing"));
    }
  }
}
