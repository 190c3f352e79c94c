package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.handle.IntegerHandle;
import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcStructure;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;
import au.com.velvaza.ecssdk.saprfc.SapRfcTableRow;
import au.com.velvaza.ecssdk.util.StringUtil;
import java.util.Vector;

/**
 * Static helpers that unpack the tables of an RFC reply into Vti objects and pass the results back
 * through handles. All columns are read by position, so a change in the column layout of a host
 * table must be matched here.
 */
public final class VtiHostParameters {
    
  private static final VtiLdbMapField
    ldbMapField_Receive(int hiid, int ldbmid, int ldmfno,
        int fid, String fname, String pface, String dfname, int dfno,
        SapRfcTableRow sdtvti6) {
      String ltname = sdtvti6.getAttributeValue(6).trim();
      String lfname = sdtvti6.getAttributeValue(7).trim();
      String dvalue = sdtvti6.getAttributeValue(8);
      int length = (int)sdtvti6.getIntegerAttributeValue(9);
      int decimal = (int)sdtvti6.getIntegerAttributeValue(10);
      String display = sdtvti6.getAttributeValue(11).trim();
      String flabel = sdtvti6.getAttributeValue(12).trim();
      boolean key = sdtvti6.getAttributeValue(13).equals("X");
      boolean mandatory = sdtvti6.getAttributeValue(14).equals("X");
      int rank = (int)sdtvti6.getIntegerAttributeValue(15);
      String fmemo = sdtvti6.getAttributeValue(16).trim();
      boolean hidden = sdtvti6.getAttributeValue(17).equals("X");
      boolean readonly = sdtvti6.getAttributeValue(18).equals("X");
      return new VtiLdbMapField(hiid, ldbmid, ldmfno, fname,
          pface, dfname, dfno, ltname, lfname,
          fid, dvalue, length, decimal, display,
          flabel, key, mandatory, rank, fmemo,
          hidden, readonly);
    }


  /**
   * Rebuilds the transfer header from the reply. exportchangingparms[0] must be a SapRfcStructure,
   * and additionaltables needs at least three entries: rows, second rows and comments.
   */
  public static final void ldbProcess_Receive(
      VtiHostClientInterface vhci,
      ObjectHandle vtworkhdl,
      SapRfcParameter[] exportradioparms,
      SapRfcParameter[] exportchangingparms,
      SapRfcTable[] additionaltables) {
//Get the host interface id
    int hiid = vhci.getHostInterfaceId();
//Get the transfer header structure
    SapRfcStructure h4 = (SapRfcStructure)exportchangingparms[0];
//Get the row, second row and comment tables
    SapRfcTable rows = additionaltables[0];
    SapRfcTable ins0 = additionaltables[1];
    SapRfcTable comments = additionaltables[2];
//Extract the header data
    String tname = h4.getAttributeValue(0).trim();
    String ttype = h4.getAttributeValue(2).trim();
    String dptype = h4.getAttributeValue(3).trim();
    String ename = h4.getAttributeValue(5).trim();
    int ertype = (int)h4.getIntegerAttributeValue(6);
    // Flags count as set only for exactly "X". A blank, a lower case "x" or any other value reads
    // as false.
    boolean release = h4.getAttributeValue(7).equals("X");
    boolean lock = h4.getAttributeValue(13).equals("X");
    // The int casts keep only the low 32 bits of the integer value. Values outside the int range
    // come out changed.
    int nrows = (int)h4.getIntegerAttributeValue(14);
    int maxsize = (int)h4.getIntegerAttributeValue(15);
    long tavgsise = h4.getIntegerAttributeValue(16);
    boolean thcompress = h4.getAttributeValue(17).equals("X");
    int tmaxrec = (int)h4.getIntegerAttributeValue(18);
    int varysize = (int)h4.getIntegerAttributeValue(19);
    String fprogname = h4.getAttributeValue(20).trim();
    VtiTransferHeader vtheader = new VtiTransferHeader(
        hiid, tname, ttype, dptype, ename, ertype,
        release, lock, nrows, maxsize, tavgsise,
        thcompress, tmaxrec, varysize, fprogname);
//Extract the row data
    int fsrow = 1;
    int nsrow = rows.getRowCount();
//Join the comment lines into one string
    StringBuffer cbuffer = new StringBuffer();
    int nscmnts = comments.getRowCount();
    for (int i=0;i<nscmnts; i++) {
      // Comment lines are joined with no separator and without trimming. For example, "AB " and
      // "CD" give "AB CD".
      cbuffer.append(comments.getRow(i).getAttributeValue(0));
      }
//Hand the header and the tables off to the worker
    transferHeader_Receive(vtheader, 1, fsrow, nsrow, rows,
        ins0, cbuffer.toString());
//Carry the rows over from the existing header
    VtiTransferHeader oldvtheader =
        (VtiTransferHeader)vtworkhdl.get();
    // This runs after transferHeader_Receive, so the handle ends up holding the new header fields
    // with the rows of the old header. The handle must already hold a VtiTransferHeader. A null or
    // any other object makes this step fail.
    vtheader.setRows(oldvtheader.getRows());
//Copy the new header back to the wrapper
    vtworkhdl.set(vtheader);
    }


  /**
   * Builds the application version, its LDB tables, styles, colors and binary files, and sets them
   * into the five handles. Tables 2 to 11 are always read. Tables 12 to 19 are read only when
   * compilefuncs is false.
   */
  public static final void selectDefinitions_Receive(
      VtiHostClientInterface vhci,
      ObjectHandle version,
      ObjectHandle ldbtables,
      ObjectHandle styles,
      ObjectHandle colors,
      ObjectHandle binaryfiles,
      int appid,
      int relver,
      int relgrp,
      boolean compilefuncs,
      SapRfcParameter[] exportradioparms,
      SapRfcParameter[] exportchangingparms,
      SapRfcTable[] additionaltables) {
//Get the host interface id
    int hiid = vhci.getHostInterfaceId();
//Get the metadata tables
    SapRfcTable vtav691 = additionaltables[2];
    SapRfcTable vtav691tab = additionaltables[3];
    SapRfcTable vtav691txt = additionaltables[4];
    SapRfcTable vtav692 = additionaltables[5];
    SapRfcTable vtav693 = additionaltables[6];
    SapRfcTable vtav694 = additionaltables[7];
    SapRfcTable vtav695 = additionaltables[8];
    SapRfcTable vtav696 = additionaltables[9];
    SapRfcTable vtav695b = additionaltables[10];
    SapRfcTable vtav697 = additionaltables[11];
//Nothing is set without a version row
    if (vtav691.getRowCount() < 1) {
      // With no version row the method returns before any handle is set, so the handles keep what
      // they held before.
      return;
      }
//Extract the application version data
    SapRfcTableRow r1 = vtav691.getRow(0);
    String vname = r1.getAttributeValue(2).trim();
    int vmajor = (int)r1.getIntegerAttributeValue(3);
    int vminor = (int)r1.getIntegerAttributeValue(4);
    String vprefix = r1.getAttributeValue(5).trim();
    String vlabel = r1.getAttributeValue(6).trim();
    String vstatus = r1.getAttributeValue(7).trim();
    boolean deployed = r1.getAttributeValue(10).equals("X");
    boolean beta = r1.getAttributeValue(11).equals("X");
    boolean customer = r1.getAttributeValue(12).equals("X");
    boolean base = r1.getAttributeValue(13).equals("X");
    String vnotice = r1.getAttributeValue(22).trim();
    VtiApplicationVersion vtav6 =
        new VtiApplicationVersion(hiid, appid,
        relver, relgrp, vname, vmajor, vminor,
        vprefix, vlabel, vstatus, deployed, beta,
        customer, base, vnotice);
//Count the rows of each table
    int nstab = vtav691tab.getRowCount();
    int nstext = vtav691txt.getRowCount();
    int ganyrows = vtav692.getRowCount();
    int gbnyrows = vtav693.getRowCount();
    int ncytrows = vtav694.getRowCount();
    int infamrows = vtav695.getRowCount();
    int ifldrows = vtav696.getRowCount();
    int obfamrows = vtav695b.getRowCount();
    int ocoltrows = vtav697.getRowCount();
    int gany = 0;
    int gbny = 0;
    int ncoly = 0;
    int infamy = 0;
    int ifldy = 0;
    int obfamy = 0;
    int ocolty = 0;
//Counters handed to every function_Receive call
    IntegerHandle efmx0 = new IntegerHandle(0);
    IntegerHandle efmx1 = new IntegerHandle(0);
    IntegerHandle efmx2 = new IntegerHandle(0);
    IntegerHandle efmx3 = new IntegerHandle(0);
    IntegerHandle efmx4 = new IntegerHandle(0);
    IntegerHandle efmx5 = new IntegerHandle(0);
    IntegerHandle efmx6 = new IntegerHandle(0);
    IntegerHandle efmx7 = new IntegerHandle(0);
    IntegerHandle efmx8 = new IntegerHandle(0);
    IntegerHandle efmx9 = new IntegerHandle(0);
//Extract the functions
    for (int i=0; i < nstab; i++) {
      // r1 is reused by the text search below. Every column of the function row must be read
      // before that loop starts.
      r1 = vtav691tab.getRow(i);
      String fntup = r1.getAttributeValue(2).trim();
      String pgrp = r1.getAttributeValue(3).trim();
      boolean eoffl = r1.getAttributeValue(4).equals("X");
      boolean tkoffl = r1.getAttributeValue(5).equals("X");
      String fdynnr = r1.getAttributeValue(6).trim();
      boolean mstscren = r1.getAttributeValue(8).equals("X");
      String fforms = r1.getAttributeValue(7).trim();
      boolean noauth = r1.getAttributeValue(9).equals("X");
      boolean active = r1.getAttributeValue(10).equals("X");
      boolean hidden = r1.getAttributeValue(11).equals("X");
      String fmemo = r1.getAttributeValue(13).trim();
      int wgt = (int)r1.getIntegerAttributeValue(14);
      String usrdp = r1.getAttributeValue(15).trim();
//Work out the form program name, if a form is given:
//built from the version prefix unless a FORMAT text row
//of this function names it
      String frsp = "";
      boolean builtin = false;
      // frsp stays empty when no form is given or the form is "N/A" in any case. Otherwise, prefix
      // "ZV" and form "ABC" give "ZVFABC" before capitalising.
      if (!fforms.equals("") && !fforms.equalsIgnoreCase("N/A")) {
        frsp = StringUtil.stringCapitalise(vprefix + 'F'
            + fforms, false, true);
        for (int st=0; st < nstext; st++) {
          r1 = vtav691txt.getRow(st);
          String txrfname = r1.getAttributeValue(0).trim();
          String tmcode = r1.getAttributeValue(1).trim();
          String rframe = r1.getAttributeValue(2);
          String rplnkage = r1.getAttributeValue(6).trim();
          boolean xfrom = r1.getAttributeValue(8).equals("X");
          // The first matching FORMAT row wins. Without a match, builtin stays false and the built
          // name is kept.
          if (txrfname.equals(fntup) &&
              tmcode.equals("FORMAT") &&
              rframe.equals(fforms)) {
            frsp = rplnkage;
            builtin = xfrom;
            break;
            }
          }
        }
      VtiFunction vtaf = new VtiFunction(
          hiid, appid, relver, fntup, relgrp,
          pgrp, eoffl, tkoffl, fdynnr, mstscren,
          fforms, frsp, builtin, noauth, active,
          hidden, fmemo, wgt, usrdp);
      // When compilefuncs is set, the function is added without its details and without setting
      // the loaded flag.
      if (!compilefuncs) {
        SapRfcTable vtav697b = additionaltables[12];
        SapRfcTable vtav698 = additionaltables[13];
        SapRfcTable vtav699r = additionaltables[14];
        SapRfcTable vtav699t = additionaltables[15];
//Load the details of the function
        function_Receive(vtav6, vtaf, relgrp, vtav691txt,
            vtav697b, additionaltables[16], additionaltables[17],
            vtav699t, vtav698, vtav699r,
            additionaltables[18], additionaltables[19],
            efmx0, efmx1, efmx2, efmx3, efmx4,
            efmx5, efmx6, efmx7, efmx8, efmx9);
//Flag the function as having been loaded.
        vtaf.setLoadedFlag(true);
        }
//Add the function to the application version either
//way.
      vtav6.addFunction(vtaf);
      }
//Extract the styles, if any
    Vector stylevec =
        new Vector(vtav694.getRowCount());
    for (; gany < ncytrows; gany++) {
      r1 = vtav694.getRow(gany);
      int stynr = (int)r1.getIntegerAttributeValue(0);
      String gname = r1.getAttributeValue(1).trim();
      int wdth = (int)r1.getIntegerAttributeValue(2);
      int ht = (int)r1.getIntegerAttributeValue(3);
      String fcname = r1.getAttributeValue(4).trim();
      String cname = r1.getAttributeValue(5).trim();
      boolean notwt = r1.getAttributeValue(6).equals("X");
      boolean itl = r1.getAttributeValue(7).equals("X");
      boolean undrln = r1.getAttributeValue(8).equals("X");
      String talign = r1.getAttributeValue(9).trim();
      String fmemo = r1.getAttributeValue(10).trim();
//Add a cross reference to the application version object
      vtav6.addStyleXref(new VtiStyleXref(hiid, appid,
          relver, stynr, relgrp));
// The main object goes in the style vector
      stylevec.addElement(new VtiStyle(hiid, stynr, gname,
          wdth, ht, fcname, cname, notwt,
          itl, undrln, talign, fmemo));
      }
//Extract the colors, if any
    Vector vcolors = new Vector(vtav697.getRowCount());
    for (; ocolty < ocoltrows; ocolty++) {
      r1 = vtav697.getRow(ocolty);
      String colnme = r1.getAttributeValue(0).trim();
      String colntx = r1.getAttributeValue(1).trim();
      int colind = (int)r1.getIntegerAttributeValue(2);
      int iin = (int)r1.getIntegerAttributeValue(3);
      String iif = r1.getAttributeValue(4).trim();
//Add a cross reference to the application version object
      vtav6.addColorXref(new VtiColorXref(
          hiid, appid, relver, colnme, relgrp));
// The main object goes in the color vector
      vcolors.addElement(new VtiColor(
          hiid, colnme, colntx, colind, iin, iif));
      }
//Extract the LDB tables with their fields and indices
    Vector vltables = new Vector(vtav692.getRowCount());
    for (; gbny < ganyrows; gbny++) {
      r1 = vtav692.getRow(gbny);
      String dbetab = r1.getAttributeValue(0).trim();
//Add a cross reference to the application version object
      vtav6.addLdbTableXref(new VtiLdbTableXref(
          hiid, appid, relver, dbetab, relgrp));
      String dbmoddate = r1.getAttributeValue(12).trim();
      VtiLdbTable oldvtaftab = VtiLdbManager.getTable(
          hiid, dbetab);
//A stored table with the same time stamp needs no update
      if (oldvtaftab != null &&
          oldvtaftab.getTimeStamp().equals(dbmoddate)) {
         continue;
         }
      String nclas = r1.getAttributeValue(1).trim();
      String dratc = r1.getAttributeValue(2).trim();
      String ntname = r1.getAttributeValue(3).trim();
      String ncccat = r1.getAttributeValue(4);
      boolean wrprot = r1.getAttributeValue(5).equals("X");
      boolean exclusiv = r1.getAttributeValue(6).equals("X");
      String dsiss = r1.getAttributeValue(7).trim();
      boolean nlbuf = r1.getAttributeValue(8).equals("X");
      boolean nllog = r1.getAttributeValue(9).equals("X");
      String dbclin = r1.getAttributeValue(10).trim();
      int ncclen = (int)r1.getIntegerAttributeValue(11);
      boolean dttmp = r1.getAttributeValue(13).equals("X");
      boolean nsvwtab = r1.getAttributeValue(14).equals("X");
      boolean ssrg = r1.getAttributeValue(15).equals("X");
      boolean sarch = r1.getAttributeValue(16).equals("X");
      String sltvrs = r1.getAttributeValue(17).trim();
      int cvers = (int)r1.getIntegerAttributeValue(18);
      boolean chkcl = r1.getAttributeValue(19).equals("X");
      int ftxrank = (int)r1.getIntegerAttributeValue(21);
      boolean ftbindx = r1.getAttributeValue(22).equals("X");
      String xmemo = r1.getAttributeValue(28).trim();
      String lflags = r1.getAttributeValue(29).trim();
      int recmtd = (int)r1.getIntegerAttributeValue(34);
      boolean dbspf = r1.getAttributeValue(35).equals("X");
      boolean mdprintd = r1.getAttributeValue(36).equals("X");
      String appl_let_name = r1.getAttributeValue(47).trim();
      String tblspc = r1.getAttributeValue(50).trim();
      String ident_nme = r1.getAttributeValue(51).trim();
      String pseud_nme = r1.getAttributeValue(52).trim();
      String dbmoddby = r1.getAttributeValue(55).trim();
      boolean objst = r1.getAttributeValue(58).equals("X");
      VtiLdbTable vtaftab = new VtiLdbTable(
          hiid, dbetab, nclas, dratc,
          ntname, ncccat, wrprot, exclusiv, dsiss,
          nlbuf, nllog, dbclin, ncclen,
          dbmoddate, dttmp, nsvwtab, ssrg,
          sarch, sltvrs, cvers, chkcl,
          ftxrank, ftbindx, xmemo,
          lflags, recmtd, dbspf, mdprintd,
          appl_let_name, tblspc, ident_nme, pseud_nme,
          dbmoddby, objst);
//Insert the fields from the fields table. Its rows are
//grouped by table name: rows of earlier tables move the
//start on, a row of a later table ends the search and
//a result of -2 skips the row.
      for (int fn = ncoly; fn < gbnyrows; fn++) {
        // ncoly only moves forward and is kept from one table to the next. The rows of vtav692
        // must therefore come in the same order as the groups in vtav693, or fields of a table are
        // passed over. Matching rows do not move the start on, so the next table's search reads
        // them again and steps past them.
        SapRfcTableRow r2 = vtav693.getRow(fn);
        int wrkflag = StringUtil.stringCompare(
            r2.getAttributeValue(0).trim(), dbetab);
        if (wrkflag == 1) {
          ncoly = fn + 1;
          }
        else if (wrkflag == -1) {
          break;
          }
        else if (wrkflag != -2) {
          String dffnme = r2.getAttributeValue(1).trim();
          String formatin = r2.getAttributeValue(2).trim();
          String ifdfltv = r2.getAttributeValue(3);
          int lng = (int)r2.getIntegerAttributeValue(4);
          int shdeccls = (int)r2.getIntegerAttributeValue(5);
          int opsposn = (int)r2.getIntegerAttributeValue(6);
          int fldorder = (int)r2.getIntegerAttributeValue(7);
          boolean key = r2.getAttributeValue(9).equals("X");
          boolean mendtry = r2.getAttributeValue(10).equals("X");
          vtaftab.addField(new VtiLdbTableField(hiid,
              dbetab, dffnme, formatin, ifdfltv,
              lng, shdeccls, opsposn, fldorder,
              key, mendtry));
          }
        }
//Insert the indices, each with its fields, searched the
//same way by table name and then by index name
      for (int ft = infamy; ft < infamrows; ft++) {
        // infamy is kept across tables in the same way. The index rows must follow the order of
        // the LDB table rows.
        SapRfcTableRow r2 = vtav695.getRow(ft);
        int wrkflag2 = StringUtil.stringCompare(
            r2.getAttributeValue(0).trim(), dbetab);
        if (wrkflag2 == 1) {
          infamy = ft + 1;
          }
        else if (wrkflag2 == -1) {
          break;
          }
        else if (wrkflag2 != -2) {
          String indx2nm = r2.getAttributeValue(1).trim();
          VtiLdbIndex vtaindex = new VtiLdbIndex(hiid, dbetab,
              indx2nm);
          // ifldy is shared by every index of every table. Index field rows must be grouped by
          // table and then by index name, in the same order in which the index rows name them.
          for (int fi = ifldy; fi < ifldrows; fi++) {
            SapRfcTableRow r3 = vtav696.getRow(fi);
            int wrkflag3 = StringUtil.stringCompare(
                r3.getAttributeValue(0).trim(), dbetab);
            if (wrkflag3 == 1) {
              ifldy = fi + 1;
              }
            else if (wrkflag3 == -1) {
              break;
              }
            else if (wrkflag3 != -2) {
              int wrkflag4 = StringUtil.stringCompare(
                  r3.getAttributeValue(1).trim(), indx2nm);
              // Rows of an earlier index of the same table move the start on. This lets the second
              // index of a table skip the fields of the first.
              if (wrkflag4 == 1) {
                ifldy = fi + 1;
                }
              else if (wrkflag4 == -1) {
                break;
                }
              else if (wrkflag4 != -2) {
                String ifnme = r3.getAttributeValue(2).trim();
                int fieldpos = (int)r3.getIntegerAttributeValue(3);
                vtaindex.addField(new VtiLdbIndexField(hiid,
                    dbetab, indx2nm, ifnme, fieldpos));
                }
              }
            }
          vtaftab.addIndex(vtaindex);
          }
        }
      vltables.addElement(vtaftab);
      }
    
//Extract the binary files
    Vector vbobjects =
        new Vector(vtav695b.getRowCount());
    for (; obfamy < obfamrows; obfamy++) {
      r1 = vtav695b.getRow(obfamy);
      String fname = r1.getAttributeValue(0).trim();
//Add a cross reference to the application version object
      vtav6.addBinaryFileXref(new VtiBinaryFileXref(
          hiid, appid, relver, fname, relgrp));
      String docstamp = r1.getAttributeValue(3).trim();
      VtiBinaryFile xwrkbobjy = VtiBinaryFileManager.
          getBinaryFile(hiid, fname);
//A stored file with the same time stamp needs no update
      if (xwrkbobjy != null &&
          xwrkbobjy.getTimeStamp().equals(docstamp)) {
        continue;
        }
      // The width is always passed as 0, not taken from the row.
      int obwid = 0;
      String obdesc = r1.getAttributeValue(1).trim();
      String obcode = r1.getAttributeValue(2).trim();
      int bdim = (int)r1.getIntegerAttributeValue(4);
      String title = r1.getAttributeValue(5).trim();
      String obtext = r1.getAttributeValue(6).trim();
      String ididnme = r1.getAttributeValue(9).trim();
      String objst = r1.getAttributeValue(12).trim();
      int nobanlin = (int)r1.getIntegerAttributeValue(13);
      String obiname = r1.getAttributeValue(14).trim();
      String obtyname = r1.getAttributeValue(15).trim();
      VtiBinaryFile vbfile = new VtiBinaryFile(
          hiid, fname, obwid, obdesc, obcode,
          docstamp, bdim, title, obtext, ididnme,
          objst, nobanlin, obiname, obtyname);
      // The flag is set only on files built here. Stored copies skipped above are not touched.
      vbfile.setUsedByApplicationFlag(true);
      vbobjects.addElement(vbfile);
      }
// Convert the vectors to arrays
    VtiLdbTable[] vtaf10 =
        new VtiLdbTable[vltables.size()];
    vltables.copyInto(vtaf10);
    VtiStyle[] stylearr =
        new VtiStyle[stylevec.size()];
    stylevec.copyInto(stylearr);
    VtiColor[] colorarr =
        new VtiColor[vcolors.size()];
    vcolors.copyInto(colorarr);
    VtiBinaryFile[] filearr =
        new VtiBinaryFile[vbobjects.size()];
    vbobjects.copyInto(filearr);
// Set all the contents back into the client's handles
    version.set(vtav6);
    ldbtables.set(vtaf10);
    styles.set(stylearr);
    colors.set(colorarr);
    binaryfiles.set(filearr);
    }
  }
