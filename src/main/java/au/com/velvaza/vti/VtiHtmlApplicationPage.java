/*
 * Builds one complete HTML page for a virtual terminal screen from the state held in a VtiSession.
 * The page has a hidden-field form, a character grid of screen fields laid out as a table, an
 * optional title bar, a message row, an optional footer of function-key buttons, an embedded style
 * sheet and several inline JavaScript blocks. The constructor drives everything: it resolves the
 * current VtiFunction, writes styles and precomputes confirmation messages. It then builds the
 * grid and button tables, which lazily create the script segments held in fields, and attaches
 * those scripts only after the tables exist. Client scripts submit the form after writing the
 * chosen key into the fkey field and the triggering field id into activatedField.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.encode.HtmlEncoder;
import au.com.velvaza.ecssdk.html.HtmlAnchor;
import au.com.velvaza.ecssdk.html.HtmlBig;
import au.com.velvaza.ecssdk.html.HtmlColor;
import au.com.velvaza.ecssdk.html.HtmlContainer;
import au.com.velvaza.ecssdk.html.HtmlCustomContainer;
import au.com.velvaza.ecssdk.html.HtmlDocument;
import au.com.velvaza.ecssdk.html.HtmlElement;
import au.com.velvaza.ecssdk.html.HtmlForm;
import au.com.velvaza.ecssdk.html.HtmlImage;
import au.com.velvaza.ecssdk.html.HtmlInputButton;
import au.com.velvaza.ecssdk.html.HtmlInputCheckBox;
import au.com.velvaza.ecssdk.html.HtmlInputHidden;
import au.com.velvaza.ecssdk.html.HtmlInputPassword;
import au.com.velvaza.ecssdk.html.HtmlInputRadioButton;
import au.com.velvaza.ecssdk.html.HtmlInputSubmit;
import au.com.velvaza.ecssdk.html.HtmlInputText;
import au.com.velvaza.ecssdk.html.HtmlOption;
import au.com.velvaza.ecssdk.html.HtmlScript;
import au.com.velvaza.ecssdk.html.HtmlSelectList;
import au.com.velvaza.ecssdk.html.HtmlSpan;
import au.com.velvaza.ecssdk.html.HtmlTable;
import au.com.velvaza.ecssdk.html.HtmlTableCell;
import au.com.velvaza.ecssdk.html.HtmlTag;
import au.com.velvaza.ecssdk.html.HtmlText;
import au.com.velvaza.ecssdk.html.HtmlTextArea;
import au.com.velvaza.ecssdk.html.HtmlTitle;
import au.com.velvaza.ecssdk.html.HtmlURL;
import au.com.velvaza.ecssdk.http.HttpRequest;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringUtil;

/**
 * Provides the HTML document object to represent the entire application screen. The document contains a form holding
 * the screen data, the function key buttons and the run-time message, followed by any generated scripts.
 */

public final class VtiHtmlApplicationPage
    extends HtmlDocument
{
    // Constants...

    private static final int CHAR_WIDTH = 10;           // Character width, in pixels, for input field calculations.

    /**
     * Each flag is a distinct bit, so one int per grid cell can carry several at once. For
     * example, the top cell of a scrollbar holds SCROLLBAR_FLAG | SCROLL_UP_FLAG = 0x24, and it
     * may also keep TABLE_CELL_FLAG when another screen table covers that column.
     */
    private static final int SUBFILE_CELL_FLAG = 0x1;   // Subfile cell flag for flags array (bitmask).
    private static final int TABLE_CELL_FLAG = 0x2;     // Table cell flag for flags array (bitmask).
    private static final int SCROLLBAR_FLAG = 0x4;      // Vertical scrollbar cell flag for flags array (bitmask).
    private static final int SCROLL_TRACK_FLAG = 0x8;   // Vertical scrollbar track cell flag for flags array (bitmask).
    private static final int SCROLL_THUMB_FLAG = 0x10;  // Vertical scrollbar thumb cell flag for flags array (bitmask).
    private static final int SCROLL_UP_FLAG = 0x20;     // Vertical scrollbar up-arrow cell flag for flags array (bitmask).
    private static final int SCROLL_DOWN_FLAG = 0x40;   // Vertical scrollbar down-arrow cell flag for flags array (bitmask).
    /**
     * Set on every cell covered by a field that spans several lines, so the render loop emits no
     * placeholder there and the HTML rowspan lines up; it is also set on the field's own first
     * line, which the loop has already passed.
     */
    private static final int SPANNED_CELL_FLAG = 0x80;  // Spanned cell flag for flags array (bitmask).

    // Members...

    private boolean skytechControlsEnabled;             // Attempt to generate Skytech DHTML Combobox/Spinner components for list/spin fields.
    /**
     * Source of the function list that is searched for the current function, and of the style
     * cross-references that decide which .styleN classes the style sheet defines.
     */
    private VtiApplicationVersion applicationVersion;   // Application version.
    private String localSessionId;                      // Local session object id.
    private VtiHostClientInterface hostInterface;       // Host interface.
    /**
     * Parallel to functionKeys by index and filled by getConfirmMessages; getConfirmMessage reads
     * it, so it must be built before any button or field handler is generated.
     */
    private String[] confirmMessages;                   // Array the same length as the array of attention keys, holding confirmation messages (null where none).
    /**
     * Stays null when no function in the application version has the header's function id; the
     * grid then gets no default background and no confirmation prompts are generated.
     */
    private VtiFunction function = null;                // The current function instance for this page.
    /**
     * Their order sets the left-to-right order of the footer buttons and the index used in
     * confirmMessages.
     */
    private VtiFunctionKey[] functionKeys;              // Array of attention keys.
    private VtiHeaderInfo headerInfo;                   // Header information for this page.
    private VtiScreenLine[] screenLines;                // Array of screen lines.
    private VtiScreenTable[] screenTables;              // Array of screen tables.
    /**
     * Collects one guarded style assignment per coloured field; when the script runs, a later
     * statement for the same field overrides an earlier one.
     */
    private HtmlScript colorScript = null;              // Script segment which is lazy-instantiated to be used to build a JavaScript embedded in the HTML.
    /**
     * Replaced rather than appended by each buildFocusScript call, so only the last field flagged
     * for the cursor receives focus.
     */
    private HtmlScript focusScript = null;              // Script segment which is lazy-instantiated to be used to build a JavaScript embedded in the HTML.
    /**
     * Defines the processkey function that onkeypress handlers call; the constructor places it in
     * the head so it exists before any field can raise a key event.
     */
    private HtmlScript processKeyScript = null;         // Script segment which is lazy-instantiated to be used to build a JavaScript embedded in the HTML.
    /**
     * Stretches buttons that span several screen lines; it is attached after the form so the
     * buttons already exist when it runs.
     */
    private HtmlScript multiLineButtonScript = null;    // Script segment which is lazy-instantiated to be used to build a JavaScript embedded in the HTML.
    private HtmlScript miscScript = null;               // Script segment which is lazy-instantiated to be used to build a JavaScript embedded in the HTML.
    /**
     * Set only when the header asks for a pop-up message, and then holds a single alert with the
     * escaped message text.
     */
    private HtmlScript messageScript = null;            // Script segment which is lazy-instantiated to be used to build a JavaScript embedded in the HTML.
    /**
     * Used as the form action and as the href of every generated anchor; the anchors' click
     * handlers return false, so the page changes through the form submit instead of the link.
     */
    private String hostUrl;                             // The host URL of the servlet container, e.g. http://localhost:8080

    // --------------------------------------------------------------------------

    /**
     * Constructs an instance of this class.
     *
     * @param  request                  The HttpRequest.
     * @param  session                  The VTI session wrapping this page.
     * @param  applicationVersion       The application version for this page.
     * @param  skytechControlsEnabled   Attempt to generate Skytech DHTML Combobox/Spinner components for list/spin fields.
     */

    public VtiHtmlApplicationPage(
            HttpRequest request,
            VtiSession session,
            VtiApplicationVersion applicationVersion,
            boolean skytechControlsEnabled )
    {
        super();

        // Read first because the form action and all anchors built later point back at this URL.
        hostUrl = request.getHostURL();

        // Grab all data members from the VtiSession object.

        this.hostInterface = session.getHostInterface();
        this.localSessionId = session.getLocalSessionId();
        // headerInfo drives most of the choices below: the logoff test, the function id, the
        // title, the message, and whether the header, footer and frame are drawn.
        this.headerInfo = session.getHeaderInfo();
        this.functionKeys = session.getFunctionKeys();
        this.screenLines = session.getScreenLines();
        this.screenTables = session.getScreenTables();

        this.applicationVersion = applicationVersion;
        this.skytechControlsEnabled = skytechControlsEnabled;

        // Either the action code $LOGOFF or the return code OFF ends the session; the page then
        // holds only an alert script, with no form, style sheet or title.
        if ( (headerInfo.getActionCode().equals("$LOGOFF")) || (headerInfo.getReturnCode().equals("OFF")) ) {

            // The user has ended the session so a message is displayed for them informing them that they have been logged off.

            HtmlContainer script = new HtmlScript("JavaScript");
            // The resource text is placed verbatim inside the single-quoted alert literal, unlike
            // host messages, which pass through escapeScriptString first.
            String logoutMessage = Resources.get("VTI_MSGFMT_LOGOFF");
            script.add("alert('" + logoutMessage + "');");
            add(script);

        } else {

            // Get the current function for this page.

            VtiFunction[] functions = this.applicationVersion.getFunctions();
            String functionId = headerInfo.getFunctionId();

            // Linear search by function id: the first match wins, and function stays null when
            // nothing matches.
            for (int j = 0; j < functions.length; j++) {
                if (functions[j].getFunctionId().equals(functionId)) {
                    function = functions[j];
                    break;
                }
            }

            // Writes the .styleN classes that the span and control class attributes generated
            // later refer to.
            buildEmbeddedStyleSheet();

            // Get any confirmation messages.

            getConfirmMessages();

            // Build the HTML page for the current page of the virtual terminal (screen).

            HtmlForm form = new HtmlForm(new HtmlURL(hostUrl));
            // The session id, the function id and the session's page count travel with every
            // submit as hidden values.
            form.add(new HtmlInputHidden(form, "localSessionId", localSessionId));
            form.add(new HtmlInputHidden(form, "functionId", headerInfo.getFunctionId()));
            form.add(new HtmlInputHidden(form, "htmlPageCount", Converter.integerToString(session.getHtmlPageCount())));
            // fkey and activatedField start empty; button, link, list, check box, radio and
            // key-press handlers fill them just before calling submit.
            form.add(new HtmlInputHidden(form, "fkey"));
            form.add(new HtmlInputHidden(form, "activatedField"));

            // Both table builders call getConfirmMessage, so they rely on confirmMessages having
            // been filled above; they also create the lazy script segments that are attached
            // further down.
            HtmlTable table = getApplicationTable(request,form);
            // Null when the header suppresses the footer; the screen table is then placed alone in
            // the centred cell.
            HtmlTable buttonTable = getButtonTable(form);

            // A container table provides a vertically and horizontally centered cell for the application table.

            HtmlTable container = new HtmlTable();
            // Full width and height with one centred cell keep the screen in the middle of the
            // browser window both ways.
            container.setWidth("100%");
            container.setHeight("100%");
            container.addCell();
            container.currentCell().setAlignmentCenter();
            container.currentCell().setVerticalAlignmentCenter();

            if (buttonTable == null) {
                container.currentCell().add(table);
            } else {
                // Stacks the screen above the footer in a two-row table, so both sit together in
                // the one centred block.
                HtmlTable buttonContainer = new HtmlTable();
                buttonContainer.addRow();
                buttonContainer.addCell(table);
                buttonContainer.addRow();
                buttonContainer.addCell(buttonTable);
                container.currentCell().add(buttonContainer);
            }

            form.add(container);

            // The title is HTML-encoded for the head; getTitleTable separately encodes its own
            // trimmed copy for the banner.
            addToHead(new HtmlTitle(HtmlEncoder.staticEncode(headerInfo.getTitle())));

            add(form);

            // processkey goes into the head because onkeypress handlers inside the form call it by
            // name.
            if (processKeyScript != null) {
                addToHead(processKeyScript);
            }

            // The remaining scripts are appended after the form because they run immediately and
            // reference form elements through document.form, which must already exist at that
            // point.
            if (colorScript != null) {
                add(colorScript);
            }

            if (multiLineButtonScript != null) {
                add(multiLineButtonScript);
            }

            if (miscScript != null) {
                add(miscScript);
            }

            if (focusScript != null) {
                add(focusScript);
            }

            // Added last, so its alert comes after the colour, sizing, miscellaneous and focus
            // scripts have already run.
            if (messageScript != null) {
                add(messageScript);
            }

        }
    }

    // --------------------------------------------------------------------------

    /**
     * Adds to an internal script segment, a Javascript instruction for changing the color of form elements dynamically.
     */

    private final void addToColorScript(
            String name,
            String value,
            boolean backgroundFlag )
    {
        // Builds a guarded assignment. For name SLINE_AMT, value lightgrey and backgroundFlag
        // true, the result is if (document.form.SLINE_AMT!=null) followed by a line setting
        // document.form.SLINE_AMT.style.backgroundColor to "lightgrey". The null test skips names
        // that are not present on the form.
        StringBuffer scriptSegment = new StringBuffer();

        scriptSegment.append("if (document.form.");
        scriptSegment.append(name);
        scriptSegment.append("!=null)\n  document.form.");
        scriptSegment.append(name);
        scriptSegment.append(".style.");
        scriptSegment.append(backgroundFlag ? "backgroundColor" : "color");
        scriptSegment.append("=\"");
        scriptSegment.append(value);
        scriptSegment.append("\";");

        // Created on first use, so the constructor attaches a colour script only when some field
        // needed one.
        if (colorScript == null) {
            colorScript = new HtmlScript("JavaScript");
        }

        colorScript.add(scriptSegment.toString());
    }

    // --------------------------------------------------------------------------

    /**
     * Adds to an internal script segment, Javascript code for processing key press (i.e. CR).
     */

    private final void buildProcessKeyScript()
    {
        // Built at most once however many fields call this method, so the processkey function is
        // defined a single time.
        if (processKeyScript == null) {

            HtmlScript script = new HtmlScript("JavaScript");
            script.add("function processkey(field, e, fkey, processcr)");
            script.add("{");
            script.add("  var keycode;");
            // window.event covers browsers that expose the event globally; otherwise the handler's
            // event argument supplies which, and with neither the key is let through unchanged.
            script.add("  if (window.event)");
            script.add("    keycode = window.event.keyCode;");
            script.add("  else if (e)");
            script.add("    keycode = e.which;");
            script.add("  else");
            script.add("    return true;");
            // Only line feed (10) and carriage return (13) are handled; every other key returns
            // true and types normally.
            script.add("  if (keycode != 10 && keycode != 13)");
            script.add("    return true;");
            // With a key to send, the field name and key are recorded and the form is submitted,
            // and returning false stops the Enter keystroke itself. Without a key the result is
            // processcr, so a caller passing false swallows Enter and a caller passing true lets
            // it through.
            script.add("  if (fkey) {");
            script.add("    document.form.activatedField.value = field.name;");
            script.add("    document.form.fkey.value=fkey;");
            script.add("    document.form.submit();");
            script.add("    return false;");
            script.add("  }");
            script.add("  return processcr;");
            script.add("}");

            processKeyScript = script;
        }
    }

    // --------------------------------------------------------------------------

    /**
     * Returns an HTML table for the footer button row.
     */

    private final HtmlTable getButtonTable(HtmlForm form)
    {
        // Returns null rather than an empty table when the footer is suppressed; the constructor
        // tests for null to choose its layout.
        if (headerInfo.getNoFooterFlag()) {

            // No AT keys...

            return null;

        } else {

            // Get an HTML table for the footer buttons...

            HtmlTable table = new HtmlTable();
            table.setAlignmentCenter();
            table.setWidth("100%");

            // Add button row...

            if (functionKeys.length > 0) {
                // With no function keys no row is added, so the table comes back empty.
                table.addRow();
                table.addCell();
                table.currentCell().setAlignmentCenter();

                // All buttons share one centred cell, separated by a non-breaking space, and all
                // are named action; they differ only in caption and onclick.
                for (int i = 0; i < functionKeys.length; i++) {

                    // For each button:

                    // 1. Get the AT key ID, the button text and the action code.
                    // 2. If the button text is not overridden then make a caption based on the action code
                    //    converted to mixed case.
                    // 3. Get any confirmation message.
                    // 4. Construct JavaScript for attaching to the button's onclick event.
                    // 5. Create the HtmlInputButton and add to current cell.

                    String fkeyEnum = functionKeys[i].getFunctionKeyId();
                    String fkeyText = functionKeys[i].getFkeyText();
                    String actionCode = functionKeys[i].getActionCode();

                    String buttonText;

                    // An empty key text falls back to the action code, with underscores turned
                    // into spaces, passed through StringUtil.stringCapitalise.
                    if (fkeyText.equals("")) {
                        buttonText = StringUtil.stringCapitalise(actionCode.replace('_', ' '), false, true);
                    } else {
                        buttonText = fkeyText;
                    }

                    // Attach click event to script for accompanying Fkey key and confirmation message...

                    String confirmMessage = getConfirmMessage(fkeyEnum);
                    StringBuffer onclick = new StringBuffer();

                    // When a confirmation is configured it comes first; cancelling it returns
                    // before fkey is set, so nothing is submitted.
                    if (confirmMessage != null) {
                        onclick.append("if (!confirm('");
                        onclick.append(confirmMessage);
                        onclick.append("')) return;");
                    }

                    // The host receives the key id, not the caption, in the fkey field.
                    onclick.append("document.form.fkey.value='");
                    onclick.append(fkeyEnum);
                    onclick.append("';document.form.submit();");

                    HtmlInputButton b = new HtmlInputButton(form, "action", buttonText);
                    b.setOnClick(onclick.toString());

                    // Add some space between the buttons...

                    if (i > 0) {
                        table.currentCell().add("&nbsp;");
                    }

                    table.currentCell().add(b);
                }

            }

            return table;
        }
    }

    // --------------------------------------------------------------------------

    /**
     * Returns the confirmation message for the specified at key, or null if no confirmation required.
     */

    private final String getConfirmMessage(String atKeyId)
    {
        // Looks the id up among functionKeys and returns the message at the same index. With
        // duplicate ids the first one wins, and an id that no footer key carries, such as a field
        // key with no matching footer key, gives null and so no prompt.
        for (int i = 0; i < functionKeys.length; i++) {
            if (functionKeys[i].getFunctionKeyId().equals(atKeyId)) {
                return confirmMessages[i];
            }
        }

        return null;
    }

    // --------------------------------------------------------------------------

    /**
     * Adds an embedded style sheet to the document head for the styles used by the application version.
     */

    private final void buildEmbeddedStyleSheet()
    {
        // Only style numbers listed in the application version's cross-references get a .styleN
        // rule here.
        VtiStyleXref[] styleXrefs = applicationVersion.getStyleXrefs();

        // Nothing is written when there are no cross-references and the custom controls are off,
        // which also leaves out the a.style0 link colours.
        if ((styleXrefs.length) > 0 || skytechControlsEnabled) {

            int hostInterfaceId = hostInterface.getHostInterfaceId();

            // The rules are wrapped in an HTML comment inside the style element, and each piece is
            // added to the head as its own text node.
            addToHead(new HtmlText("<style>"));
            addToHead(new HtmlText("<!--"));

            if (skytechControlsEnabled) {

                // The namespace and the behavior rules bind the custom combobox and spinner tags,
                // emitted for list and toggle fields, to their .htc components under /htc.
                addNameSpace("skytech");
                addToHead(new HtmlText("  skytech\\:combobox { behavior: url(/htc/combobox.htc); }"));
                addToHead(new HtmlText("  skytech\\:spinner { behavior: url(/htc/spinner.htc); }"));
            }

            // style0 covers hyperlink fields that have no style number, because hyperlink fields
            // always receive a styleN class.
            addToHead(new HtmlText("  a.style0:link { color: #0000ff }"));
            addToHead(new HtmlText("  a.style0:visited { color: #0000ff }"));
            addToHead(new HtmlText("  a.style0:hover { color: #ff0000 }"));

            for (int i = 0; i < styleXrefs.length; i++) {
                int style = styleXrefs[i].getStyleNumber();
                VtiStyle styleObject = VtiStyleAndColorManager.getStyle(hostInterfaceId, style);
                // Records the foreground colour when one is written; below, it decides whether
                // links of this class get the default blue link and visited colours.
                HtmlColor underline = null;
                // The separator flag puts a semicolon before every property except the first. For
                // a style with a foreground colour and bold, the rule reads .style7 { color: <fg>;
                // font-weight: bold }.
                boolean segmentSeperatorRequired = false;
                StringBuffer styleSegment = new StringBuffer();
                styleSegment.append("  .style");
                styleSegment.append(style);
                styleSegment.append(" {");

                String foregroundColor = styleObject.getForegroundColorId();

                // An empty colour id, an unknown colour, or a colour with no GUI form simply
                // leaves this property out of the rule.
                if (foregroundColor.length() > 0) {
                    VtiColor foregroundColorObject = VtiStyleAndColorManager.getColor(hostInterfaceId, foregroundColor);

                    if (foregroundColorObject != null) {
                        HtmlColor guiColor = foregroundColorObject.getGuiColorInstance();
                        if (guiColor != null) {
                            styleSegment.append(segmentSeperatorRequired ? ";" : "");
                            styleSegment.append(" color: ");
                            styleSegment.append(guiColor.toString(false));
                            segmentSeperatorRequired = true;
                            underline = guiColor;
                        }
                    }
                }

                String backgroundColor = styleObject.getBackgroundColorId();

                if (backgroundColor.length() > 0) {
                    VtiColor backgroundColorObject = VtiStyleAndColorManager.getColor(hostInterfaceId, backgroundColor);

                    if (backgroundColorObject != null) {
                        HtmlColor guiColor = backgroundColorObject.getGuiColorInstance();

                        if (guiColor != null) {
                            styleSegment.append(segmentSeperatorRequired ? ";" : "");
                            styleSegment.append(" background-color: ");
                            styleSegment.append(guiColor.toString(false));
                            segmentSeperatorRequired = true;
                        }
                    }
                }

                if (styleObject.getBoldFlag()) {
                    styleSegment.append(segmentSeperatorRequired ? ";" : "");
                    styleSegment.append(" font-weight: bold");
                    segmentSeperatorRequired = true;
                }

                if (styleObject.getItalicFlag()) {
                    styleSegment.append(segmentSeperatorRequired ? ";" : "");
                    styleSegment.append(" font-style: italic");
                    segmentSeperatorRequired = true;
                }

                // Underline is the last property written, so it does not need to set the separator
                // flag.
                if (styleObject.getUnderlineFlag()) {
                    styleSegment.append(segmentSeperatorRequired ? ";" : "");
                    styleSegment.append(" text-decoration: underline");
                }

                styleSegment.append(" }");
                addToHead(new HtmlText(styleSegment.toString()));

                // Links without a foreground colour get the default link colours.

                if (underline == null) {
                    // The buffer is reset and reused for each extra rule. Links and visited links
                    // get blue only here, while hover is red for every listed style.
                    styleSegment.setLength(0);
                    styleSegment.append("  a.style");
                    styleSegment.append(style);
                    styleSegment.append(":link { color: #0000ff }");
                    addToHead(new HtmlText(styleSegment.toString()));
                    styleSegment.setLength(0);
                    styleSegment.append("  a.style");
                    styleSegment.append(style);
                    styleSegment.append(":visited { color: #0000ff }");
                    addToHead(new HtmlText(styleSegment.toString()));
                }

                styleSegment.setLength(0);
                styleSegment.append("  a.style");
                styleSegment.append(style);
                styleSegment.append(":hover { color: #ff0000 }");
                addToHead(new HtmlText(styleSegment.toString()));

            }

            // Closes the comment and the style element opened before the loop.
            addToHead(new HtmlText("-->"));
            addToHead(new HtmlText("</style>"));
        }
    }

    // --------------------------------------------------------------------------

    /**
     * Iterates the array of attention keys, initializing the array confirmMessages[] with the confirmation
     * message for each at key, or null if no confirmation required.
     */

    private final void getConfirmMessages()
    {
        // Sized to functionKeys so getConfirmMessage can index it directly; every slot starts
        // null, which means no prompt.
        confirmMessages = new String[functionKeys.length];

        for (int i = 0; i < confirmMessages.length; i++) {
            confirmMessages[i] = null;
        }

        // Without a current function there are no events and so no confirmation messages.

        if (function == null) {
            return;
        }

        // A null event list leaves every key without a prompt, the same as a missing function.
        VtiEvent[] events = function.getEvents();

        if (events == null) {
            return;
        }

        // For each key, the first event with the same action code decides. It supplies a message
        // if its confirm flag is set, and the break stops later events with that code from being
        // considered, even when the first has no confirm flag.
        for (int i = 0; i < functionKeys.length; i++) {

            String actionCode = functionKeys[i].getActionCode();

            for (int j = 0; j < events.length; j++) {

                if (events[j].getActionCode().equals(actionCode)) {
                    if (events[j].getConfirmFlag() == true) {

                        String message = events[j].getConfirmMessage();

                        // An empty message falls back to the default resource text, used as it
                        // stands. A custom message is escaped because it ends up inside a
                        // single-quoted confirm('...') call.
                        if ( (message == null) || (message.equals("")) ) {
                            message = Resources.get("VTI_MSGFMT_DEFAULT_CONFIRMATION");
                        } else {
                            message = escapeScriptString(message);
                        }

                        confirmMessages[i] = message;
                    }
                    break;
                }
            }
        }
    }

    // --------------------------------------------------------------------------

    /**
     * Adds JavaScript segment to dynamically adjust the pixel height of the multiline button.
     */

    private final void addToMultiLineButtonScript(
            String buttonName,
            int lines )
    {
        // Produces a statement that multiplies the button's rendered height by the line count, so
        // a button 22 pixels high spanning 3 lines becomes 66. The statement runs once, after the
        // form is parsed, so the height it starts from is the single-line rendering.
        StringBuffer jScript = new StringBuffer();

        jScript.append("if (document.form.");
        jScript.append(buttonName);
        jScript.append("!=null)");
        jScript.append("\n");
        jScript.append("  document.form.");
        jScript.append(buttonName);
        jScript.append(".style.");
        jScript.append("height");
        jScript.append("=");
        jScript.append("document.form.");
        jScript.append(buttonName);
        jScript.append(".offsetHeight");
        jScript.append("*");
        jScript.append(lines);
        jScript.append(";");

        // Created lazily, like the other script segments, so no empty script block is emitted.
        if (multiLineButtonScript == null) {
            multiLineButtonScript = new HtmlScript("JavaScript");
        }

        multiLineButtonScript.add(jScript.toString());
    }


    // --------------------------------------------------------------------------

    /**
     * Adds JavaScript segment to focus the requested field.
     */
    private final void buildFocusScript(
            String fieldName,
            HtmlElement fieldObject )
    {
        // Only these control types get a focus script. Text areas, images, links and the custom
        // list containers are skipped, which leaves any earlier focus script in place.
        if ( fieldObject instanceof HtmlInputButton ||
             fieldObject instanceof HtmlInputCheckBox ||
             fieldObject instanceof HtmlInputPassword ||
             fieldObject instanceof HtmlInputRadioButton ||
             fieldObject instanceof HtmlInputSubmit ||
             fieldObject instanceof HtmlInputText ||
             fieldObject instanceof HtmlSelectList )
        {
            // Each call is guarded by a test for the method, so a control without focus or select
            // does not raise a script error.
            HtmlScript script = new HtmlScript("JavaScript");

            // Focus field...

            script.add("if (document.form." + fieldName + ".focus != null)");
            script.add("  document.form." + fieldName + ".focus();");

            // Select (hilight) data entry fields (text & password)...

            if ( fieldObject instanceof HtmlInputText ||
                 fieldObject instanceof HtmlInputPassword )
            {
                // Text and password contents are also selected, so typing replaces the current
                // value.
                script.add("if (document.form." + fieldName + ".select != null)");
                script.add("  document.form." + fieldName + ".select();");
            }

            // Replaces any earlier script: when several fields carry the cursor flag, the last one
            // rendered wins.
            focusScript = script;
        }
    }

    // --------------------------------------------------------------------------

    /**
     * Builds the table of screen fields, framed and combined with the title and message tables.
     */

    private final HtmlTable getApplicationTable(HttpRequest request, HtmlForm form)
    {
        // Works in two passes. First it paints per-cell flags, scrollbar keys and backgrounds on a
        // totalLines by totalColumns grid from the screen tables and subfile areas. Then it walks
        // that grid line by line, emitting one HTML cell per screen field, scrollbar cell or empty
        // position, and finally wraps the result with the title and message tables.
        int hostInterfaceId = hostInterface.getHostInterfaceId();
        // Screen lines are numbered from 1 and stored at row line-1, while columns are used as
        // array indexes directly.
        int totalColumns = headerInfo.getTotalColumns();
        int totalLines = headerInfo.getTotalLines();
        // The single forward pointer walk below only finds a line if screenLines is ordered by
        // line and then start column, so this sort must run before it.
        VtiUtilities.sortScreenLines(screenLines);

        int i, j, k;
        boolean enterFlag = false;

        // Records whether the footer offers an ENTER key; text and password fields without their
        // own key then submit ENTER when Enter is pressed.
        for (i = 0; i < functionKeys.length; i++) {
            if (functionKeys[i].getFunctionKeyId().equals("ENTER")) {
                enterFlag = true;
                break;
            }
        }

        // Prepare default data structures; rendering data structures will be built for
        // occurs tables.
        //
        // Background colours are pre-calculated here to avoid having to retrieve these
        // again and again for cells and spanned cells.

        int[][] flags = new int[totalLines][];
        // Three parallel grids indexed [line-1][column]: flags holds the bit set above, fkeys
        // holds the key a scrollbar arrow sends, and backgrounds holds the colour for each cell,
        // where null means none.
        String[][] fkeys = new String[totalLines][];
        HtmlColor[][] backgrounds = new HtmlColor[totalLines][];

        for (i = 0; i < totalLines; i++) {
            flags[i] = new int[totalColumns];
            fkeys[i] = new String[totalColumns];
            backgrounds[i] = new HtmlColor[totalColumns];
        }

        String backgroundColor;

        // The current function's background, when it resolves to a GUI colour, is the base layer
        // for every cell. Table areas, scrollbar columns and subfile areas painted below overwrite
        // it, in that order.
        if (function != null) {
            backgroundColor = function.getBackgroundColorId();

            if (backgroundColor.length() > 0) {
                VtiColor backgroundColorObject = VtiStyleAndColorManager.getColor(hostInterfaceId, backgroundColor);

                if (backgroundColorObject != null) {

                    HtmlColor backgroundColorGuiObject = backgroundColorObject.getGuiColorInstance();

                    if (backgroundColorGuiObject != null) {

                        for (int b0 = 0; b0 < totalLines; b0++) {
                            for (int b1 = 0; b1 < totalColumns; b1++) {
                                backgrounds[b0][b1] = backgroundColorGuiObject;
                            }
                        }
                    }

                }
            }
        }

        // Tables flagged for no display are skipped entirely, so they get neither a background nor
        // a scrollbar.
        for (i = 0; i < screenTables.length; i++) {
            if (screenTables[i].getNoDisplayFlag() == true) {
                continue;
            }

            String fkeyUp = screenTables[i].getFkeyUp();
            String fkeyDown = screenTables[i].getFkeyDown();
            int tableStartLine = screenTables[i].getStartLine();
            int tableEndLine = screenTables[i].getEndLine();
            int tableStartColumn = screenTables[i].getStartColumn();
            int tableEndColumn = screenTables[i].getEndColumn();
            // The top row is used with rowCount to place the scrollbar thumb, and occurs decides
            // whether a scrollbar is drawn at all.
            int occursCurrent = screenTables[i].getTopRow();
            int rowCount = screenTables[i].getRowCount();
            int occurs = screenTables[i].getOccurs();

            // Validate coordinates and impose the boundaries of table area...

            int lineStartIndex = Math.max(tableStartLine, 1);
            int lineEndIndex = Math.min(tableEndLine, totalLines - 1);
            int columnStartIndex = Math.max(tableStartColumn, 0);
            int columnEndIndex = Math.min(tableEndColumn, totalColumns);

            // Get the background colour object to apply to all cells within table area...

            HtmlColor backgroundColor2 = null;
            String backgroundColor2String = screenTables[i].getBackgroundColorId();

            if (backgroundColor2String.length() > 0) {
                VtiColor backgroundColorObject2 = VtiStyleAndColorManager.getColor(hostInterfaceId, backgroundColor2String);

                if (backgroundColorObject2 != null) {
                    backgroundColor2 = backgroundColorObject2.getGuiColorInstance();
                }
            }

            // A table without a resolvable colour is painted light grey, so it always stands apart
            // from the function background.
            if (backgroundColor2 == null) {
                backgroundColor2 = HtmlColor.LIGHTGREY;
            }

            // Update used cells of all flags arrays...

            for (j = lineStartIndex; j <= lineEndIndex; j++) {
                for (k = columnStartIndex; k < columnEndIndex; k++) {
                    // Marks and paints every cell of the clamped area; the end column itself lies
                    // outside the table, and that is where the scrollbar goes.
                    flags[j - 1][k] |= TABLE_CELL_FLAG;
                    backgrounds[j - 1][k] = backgroundColor2;
                }
            }

            // Generate cells for vertical scrollbar, if applicable, in the column after the occurs table...

            if (columnEndIndex < totalColumns  &&
                occurs > 1 &&
                (screenTables[i]).getVerticalScrollbarFlag() == true &&
                (fkeyUp.length() > 0 || fkeyDown.length() > 0))
            {
                // Get the row of the thumbnail cell (note: cells along the edge of occurs table are
                // not counted; only cell inside...)

                int thumbLine;

                // Reached only when there is a free column after the table, more than one
                // occurrence, the table's scrollbar flag and at least one paging key. With at most
                // one row, the thumb sits just below the up arrow.
                if (rowCount <= 1) {
                    thumbLine = lineStartIndex + 1;
                } else {
                    thumbLine = (lineStartIndex + 1 +
                                 (occursCurrent - 1) *
                                 (lineEndIndex - lineStartIndex - 2) /
                                 (rowCount - 1));
                    thumbLine = Math.max(thumbLine, lineStartIndex + 1);
                    thumbLine = Math.min(thumbLine, lineEndIndex - 1);
                }

                // The first line of the column is the up arrow and the last is the down arrow,
                // each carrying its key when one is set; the lines between are track, except the
                // thumb line.
                for (j = lineStartIndex; j <= lineEndIndex; j++) {
                    int flag = flags[j - 1][columnEndIndex] | SCROLLBAR_FLAG;
                    String fkey = null;

                    if (j == lineStartIndex) {
                        flag |= SCROLL_UP_FLAG;

                        if (fkeyUp.length() > 0) {
                            fkey = fkeyUp;
                        }

                    } else if (j == lineEndIndex) {
                        flag |= SCROLL_DOWN_FLAG;

                        if (fkeyDown.length() > 0) {
                            fkey = fkeyDown;
                        }

                    } else {
                        if (j == thumbLine) {
                            flag |= SCROLL_THUMB_FLAG;
                        } else {
                            flag |= SCROLL_TRACK_FLAG;
                        }
                    }

                    flags[j - 1][columnEndIndex] = flag;
                    fkeys[j - 1][columnEndIndex] = fkey;
                    backgrounds[j - 1][columnEndIndex] = HtmlColor.LIGHTGREY;
                }
            }
        }

        // Update flags for screen lines...

        for (i = 0; i < screenLines.length; i++) {
            // Only type S lines affect the grid in this pass. They are never drawn themselves;
            // only their area is marked and painted.
            String fieldType = screenLines[i].getFieldType();

            if (fieldType.equals("S")) {
                int lineStartIndex = screenLines[i].getLine();
                int lineEndIndex = screenLines[i].getEndLine();
                int columnStartIndex = screenLines[i].getStartColumn();
                int columnEndIndex = screenLines[i].getEndColumn();

                // Validate coordinates...

                int fromLine = Math.max(lineStartIndex, 1);
                int toLine = Math.min(lineEndIndex, totalLines - 1);
                // Subfile areas clamp columns from 1 rather than 0, and their end column is
                // exclusive, as for tables.
                int fromColumn = Math.max(columnStartIndex, 1);
                int toColumn = Math.min(columnEndIndex, totalColumns);

                HtmlColor backgroundColor2 = null;
                String backgroundColor2String = screenLines[i].getColorId();

                if (backgroundColor2String.length() > 0) {
                    VtiColor backgroundColorObject2 = VtiStyleAndColorManager.getColor(hostInterfaceId, backgroundColor2String);

                    if (backgroundColorObject2 != null) {
                        backgroundColor2 = backgroundColorObject2.getGuiColorInstance();
                    }
                }

                // As with tables, an unresolved colour falls back to light grey; because this pass
                // runs after the tables, a subfile inside a table shows its own colour.
                if (backgroundColor2 == null) {
                    backgroundColor2 = HtmlColor.LIGHTGREY;
                }

                for (j = fromLine; j <= toLine; j++) {
                    for (k = fromColumn; k < toColumn; k++) {
                        flags[j - 1][k] |= SUBFILE_CELL_FLAG;
                        backgrounds[j - 1][k] = backgroundColor2;
                    }
                }
            }
        }

        // Build the table object...

        HtmlTable table = new HtmlTable();
        // No border, padding or spacing, so each grid column is one character cell of CHAR_WIDTH
        // pixels and 80 columns give an 800-pixel table. Text, password, button and image widths
        // use a literal 10 instead of the constant.
        table.setAlignmentCenter();
        table.setBorder(0);
        table.setCellPadding(0);
        table.setCellSpacing(0);
        table.setWidth(CHAR_WIDTH * totalColumns);

        // ptr walks screenLines once, in step with the grid; -1 marks an empty list so that no
        // line is ever read.
        int ptr = 0;

        if (screenLines.length <= 0) {
            ptr = -1;
        }

        for (i = 1; i < totalLines; i++) {

            for (j = 0; j < totalColumns; j++) {

                int flag = flags[i - 1][j];
                HtmlColor background = backgrounds[i - 1][j];

                // Scrollbar cells take precedence over any screen field starting at the same
                // position; the continue leaves ptr untouched.
                if ((flag & SCROLLBAR_FLAG) != 0) {

                    // A cell with a vertical scrollbar icon in it may be added...

                    String verticalAlign = "top";
                    // child stays null for track cells, which then get only a blank cell, so the
                    // grey column stays continuous.
                    HtmlTag child = null;

                    // If scroll track cell then do not generate anything...

                    if ((flag & SCROLL_TRACK_FLAG) != 0) {

                        // Do nothing.

                    } else {
                        String pictureFile;

                        // Up arrows align to the top of the cell and down arrows to the bottom, so
                        // the two ends hug the table edges; the thumb keeps top alignment.
                        if ((flag & SCROLL_UP_FLAG) != 0) {
                            pictureFile = "scrollup.gif";
                        } else if ((flag & SCROLL_DOWN_FLAG) != 0) {
                            pictureFile = "scrolldown.gif";
                            verticalAlign = "bottom";
                        } else {
                            pictureFile = "thumbnail.gif";
                        }

                        String fromFKey = fkeys[i - 1][j];

                        // We are using the <a> tag to link the image to the from FKey...

                        String pictureURI = request.getHostURL("/images/" + pictureFile, true);

                        // Arrow and thumb images are served from /images on the host and drawn at
                        // a fixed 15 by 16 pixels with no border.
                        HtmlImage im = new HtmlImage(new HtmlURL(pictureURI));
                        im.setBorder(0);
                        im.setWidth(15);
                        im.setHeight(16);
                        im.setAlignment(verticalAlign);

                        // An arrow without a key is a plain image; the thumb never has a key in
                        // fkeys, so it is always plain.
                        if ((fromFKey == null) || (fromFKey.length() == 0)) {

                            // Treat the image as a decoration...

                            child = im;

                        } else {

                            // Treat the image as a hyperlink...
                            HtmlAnchor a = new HtmlAnchor(im, new HtmlURL(hostUrl));

                            // Link the hyperlink to a fkey...
                            StringBuffer onclick = new StringBuffer();
                            // The anchor submits the paging key and returns false so the browser
                            // does not follow the href; the mouse-over handler clears the status
                            // bar text.
                            onclick.append("document.form.fkey.value='");
                            onclick.append(fromFKey);
                            onclick.append("';document.form.submit();");
                            onclick.append("return false;");

                            a.setOnClick(onclick.toString());
                            a.setOnMouseOver("status=''; return true;");
                            child = a;
                        }
                    }

                    // Add a new cell and the child image or link, if any...

                    HtmlTableCell cell;

                    if (child == null) {
                        cell = table.addCell("&nbsp;");

                    } else {
                        cell = table.addCell(child);
                    }

                    // Every scrollbar cell is 15 pixels wide, matching the image width, with a
                    // fixed light grey background.
                    cell.setWidth(15);
                    cell.setAlignmentLeft();
                    cell.setVerticalAlignment(verticalAlign);
                    cell.setBackgroundColor("#dcdcdc");

                    // When the scrollbar sits in the last column, an extra empty cell is added
                    // after it.
                    if (j == totalColumns - 1) {
                        table.addCell();
                    }

                    continue;

                } else {

                    // A cell other than a vertical scrollbar cell may be added...

                    // Skip screen lines that lie before the current position or that have no visible cell.

                    if (ptr >= 0 && ptr < screenLines.length) {

                        // Skips lines behind the grid position, including any line that starts
                        // inside a cell an earlier field already spans. It also skips subfile
                        // markers, work fields and lines whose dynamic value is empty; the last
                        // two reappear as hidden inputs after the grid.
                        while ((screenLines[ptr].getLine() < i) ||
                               (screenLines[ptr].getLine() == i &&
                                 screenLines[ptr].getStartColumn() < j) ||
                               (screenLines[ptr].getFieldType().equals("S")) ||
                               (screenLines[ptr].isWorkField()) ||
                               screenLines[ptr].hasEmptyDynamicValue()) {
                            ptr++;

                            if (ptr >= screenLines.length) {
                                break;
                            }
                        }
                    }

                    // A field is drawn only when it starts exactly at this line and column;
                    // otherwise the position is treated as an empty cell.
                    if ((ptr >= 0 && ptr < screenLines.length) &&
                        screenLines[ptr].getLine() == i &&
                        screenLines[ptr].getStartColumn() == j)
                    {
                        // A row and column position has been found matching a screenLine object...

                        VtiScreenLine current = screenLines[ptr];

                        String id = current.getFieldId();
                        String fieldType = current.getFieldType();
                        String value = current.getFieldValue();
                        String ioFlag = current.getInOutIndicator();
                        String fkey = current.getEnterFkey();
                        int toLine = current.getEndLine();
                        int styleNumber = current.getStyleNumber();
                        VtiStyle styleObject = null;
                        HtmlColor backgroundColor2 = null;
                        HtmlColor foregroundColor2 = null;

                        // Style 0 means no style: no colours are looked up and, except for
                        // hyperlinks, no class is set.
                        if (styleNumber == 0) {

                            // No style.

                            styleObject = null;

                        } else {

                            // Use style colors.

                            styleObject = VtiStyleAndColorManager.getStyle(hostInterfaceId, styleNumber);
                        }

                        // These colours reach input controls through the colour script; static
                        // text relies on its .styleN span class instead.
                        if (styleObject != null) {

                            // Change colors only if a style definition was obtained.

                            String foregroundColorString = (styleObject).getForegroundColorId();

                            if (foregroundColorString.length() > 0) {
                                VtiColor foregroundColorObject = VtiStyleAndColorManager.getColor(hostInterfaceId, foregroundColorString);

                                if (foregroundColorObject != null) {
                                    foregroundColor2 = foregroundColorObject.getGuiColorInstance();
                                }
                            }

                            String backgroundColorString = (styleObject).getBackgroundColorId();

                            if (backgroundColorString.length() > 0) {
                                VtiColor backgroundColorObject = VtiStyleAndColorManager.getColor(hostInterfaceId, backgroundColorString);

                                if (backgroundColorObject != null) {
                                    backgroundColor2 = backgroundColorObject.getGuiColorInstance();
                                }
                            }
                        }

                        // Output-only text with no field id, or with its border suppressed,
                        // becomes plain cell text rather than a form control.
                        if (ioFlag.equals("O") && (id.equals("") || (current.getNoBorderFlag() == true))) {

                            // The current screenLine is a static text item with no field id, or its border
                            // is suppressed; add it to the corresponding cell...

                            int length = current.getLength();
                            String caption;
                            int toColumn;

                            // An empty value still takes one column, holding a non-breaking space.
                            // Otherwise the cell spans the text length: "Total:" at column 4 spans
                            // 6 columns, j moves to 9, and the loop resumes at 10.
                            if (value.equals("")) {
                                caption = "&nbsp;";
                                toColumn = j + 1;

                            } else {
                                toColumn = j + value.length();
                                caption = HtmlEncoder.staticEncode(value);
                            }

                            // Styled text is wrapped in a span carrying the .styleN class from the
                            // embedded style sheet.
                            if (styleNumber == 0) {

                                table.addCell(caption);

                            } else {

                                HtmlTag span = new HtmlSpan(caption);
                                String htmlClass = "style" + styleNumber;
                                span.setHtmlClass(htmlClass);
                                table.addCell(span);

                            }

                            // nowrap keeps the text on one line, so the cell stays exactly as wide
                            // as the columns it spans.
                            table.currentCell().setColumnSpan(toColumn - j);
                            table.currentCell().setNoWrap(true);

                            if (current.getRightJustifyFlag()) {
                                table.currentCell().setAlignmentRight();
                            }

                            if (background != null) {
                                table.currentCell().setBackgroundColor(background);
                            }

                            // Move cursor to the last column spanned by this cell.

                            j += toColumn - j - 1;

                            // Move to the next screenLine...

                            ptr++;

                        } else {

                            // Input and output fields become form controls named SLINE_ followed
                            // by the field id; radios are the exception and use the parent id.
                            if ((ioFlag.equals("I")) || (ioFlag.equals("O"))) {
                                HtmlTag child = null; // Input field (including write-only field) child.

                                HtmlCustomContainer container = null;
                                String containerTagName;
                                String nam = "SLINE_" + id;
                                int length = current.getLength();
                                int buttonWidth = 0;

                                // List boxes and toggles both become a select list; with the
                                // custom controls on, the select is also wrapped in a combobox or
                                // spinner tag.
                                if (current.getListBoxFlag() || current.getToggleFlag()) {

                                    // Assemble dropdown list items...

                                    HtmlSelectList select = new HtmlSelectList(form, nam);

                                    if (skytechControlsEnabled) {

                                        // Decide to make spin or combo (list) control...

                                        if (current.getListBoxFlag() == true) {
                                            containerTagName = "skytech:COMBOBOX";
                                        } else {
                                            containerTagName = "skytech:SPINNER";
                                        }

                                        // Make container...

                                        container = new HtmlCustomContainer(containerTagName);
                                        container.setAttribute("name", nam);
                                        container.add(select);
                                    }

                                    // sb collects the options as a pipe-separated list for the
                                    // custom control. With value B, possible values A, B and C,
                                    // and a non-mandatory field, the options are B, A, C and
                                    // blank, and sb reads B|A|C|.
                                    StringBuffer sb = new StringBuffer();
                                    String v;
                                    // The current value is always the first option, so with no
                                    // other selection it is the one shown.
                                    v = HtmlEncoder.staticEncode(value);
                                    sb.append(v);
                                    select.add(new HtmlOption(v));

                                    String[] possibleValues = current.getPossibleValues();

                                    if (possibleValues != null) {

                                        int maxRowCount;
                                        // At most 998 non-empty possible values are considered,
                                        // fewer when the field sets a positive maximum. The count
                                        // includes a value equal to the current one, even though
                                        // that value is not added again.
                                        int rowCount = current.getMaxVDataRows();

                                        if (rowCount > 0) {
                                            maxRowCount = Math.min(rowCount, 998);
                                        } else {
                                            maxRowCount = 998;
                                        }

                                        int rowLoaded = 0;

                                        for (k = 0; k < possibleValues.length; k++) {
                                            String s = possibleValues[k];

                                            if (s.equals("") == false) {
                                                rowLoaded++;

                                                if (rowLoaded > maxRowCount) {
                                                    break;
                                                }

                                                if (!s.equals(value)) {
                                                    v = HtmlEncoder.staticEncode(s);
                                                    sb.append('|');
                                                    sb.append(v);
                                                    select.add(new HtmlOption(v));
                                                }
                                            }
                                        }
                                    }

                                    // If field is non-mandatory then add blank entry at end of the list.

                                    if (current.getMandatoryFlag() == false) {

                                        // The trailing blank is skipped when the current value is
                                        // already blank, because that blank is then the first
                                        // option.
                                        if (value.equals("") == false) {
                                            sb.append('|');
                                            select.add(new HtmlOption(""));
                                        }
                                    }

                                    // Pass the items to the DHTML control...

                                    if (container != null) {
                                        container.setAttribute("items", sb.toString());
                                    }

                                    // A field key makes a change of selection submit at once,
                                    // after an optional confirm; the field id goes into
                                    // activatedField and the key into fkey.
                                    if (fkey.equals("") == false) {
                                        // Submit the fkey when the selection changes...

                                        String confirmMessage = getConfirmMessage(fkey);
                                        StringBuffer onchange = new StringBuffer();

                                        if (confirmMessage != null) {
                                            onchange.append("if (!confirm('");
                                            onchange.append(confirmMessage);
                                            onchange.append("')) return false;");
                                        }

                                        onchange.append("document.form.activatedField.value='");
                                        onchange.append(id);
                                        onchange.append("';document.form.fkey.value='");
                                        onchange.append(fkey);
                                        onchange.append("';document.form.submit();");

                                        select.setOnChange(onchange.toString());

                                        if (container != null) {
                                            container.setAttribute("onchange", onchange.toString());
                                        }
                                    }

                                    // Width in pixels is ten per character, plus two for each
                                    // character short of four, plus 20. Length 2 gives 20 + 4 + 20
                                    // = 44 pixels, and length 6 gives 80.
                                    int width = length * CHAR_WIDTH + Math.max(0, 4 - length) * 2 + 20;

                                    select.setStyle("width: " + width + "px");

                                    if (container == null) {

                                        child = select;

                                    } else {

                                        child = container;
                                        container.setAttribute("style", "width: " + width + "px");
                                        // The custom control gets the same width as the select,
                                        // and the field length as its maxlength.
                                        container.setAttribute("maxlength", length);
                                    }

                                    // A list cell spans one more column than the field length, so
                                    // a list of length 5 takes 6 grid columns.
                                    length++;

                                } else if (fieldType.equals("B")) {
                                    // Button...

                                    if (value.equals("")) {
                                        value = " ";
                                    }

                                    HtmlInputButton button = new HtmlInputButton(form, nam, value);

                                    // Attach click event to button script for accompanying fkey and confirmation message...

                                    String confirmMessage = getConfirmMessage(fkey);
                                    // Cancelling the confirm returns before fkey is set, so
                                    // nothing is submitted; otherwise the button's field id and
                                    // its key are sent.
                                    StringBuffer onclick = new StringBuffer();

                                    if (confirmMessage != null) {
                                        onclick.append("if (!confirm('");
                                        onclick.append(confirmMessage);
                                        onclick.append("')) return;");
                                    }

                                    onclick.append("document.form.activatedField.value='");
                                    onclick.append(id);
                                    onclick.append("';document.form.fkey.value='");
                                    onclick.append(fkey);
                                    onclick.append("';document.form.submit();");

                                    button.setOnClick(onclick.toString());

                                    // The width set below uses the same sizing as text fields,
                                    // without the list allowance, so length 3 gives 32 pixels; it
                                    // is applied later as an inline style, after the class.
                                    child = button;

                                    // Pixel width of the button.

                                    buttonWidth = length * 10 + Math.max(0, 4 - length) * 2;

                                    // Multiline buttons...

                                    if (toLine > i) {
                                        // A button spanning lines i to toLine gets the line count
                                        // as its height multiplier, and the shared code below
                                        // gives its cell the matching rowspan.
                                        addToMultiLineButtonScript(nam, toLine - i + 1);
                                    }

                                } else if (fieldType.equals("G")) {
                                    // Graphic...

                                    String url = request.getHostURL("/bfiles/" + current.getFieldValue());
                                    HtmlImage im = new HtmlImage(new HtmlURL(url));
                                    int borderWidth = (current.getNoBorderFlag()) ? 0 : 1;
                                    im.setBorder(borderWidth);

                                    if (fkey.equals("")) {
                                        // Treat the image as a decoration

                                        child = im;

                                    } else {
                                        // Treat the image as a hyperlink

                                        HtmlAnchor a = new HtmlAnchor(im, new HtmlURL(hostUrl));
                                        StringBuffer onclick = new StringBuffer();
                                        String confirmMessage = getConfirmMessage(fkey);

                                        if (confirmMessage != null) {
                                            onclick.append("if (!confirm('");
                                            onclick.append(confirmMessage);
                                            onclick.append("')) return false;");
                                        }

                                        onclick.append("document.form.activatedField.value='");
                                        onclick.append(id);
                                        onclick.append("';document.form.fkey.value='");
                                        onclick.append(fkey);
                                        onclick.append("';document.form.submit();");
                                        onclick.append("return false;");
                                        a.setOnClick(onclick.toString());
                                        a.setOnMouseOver("status=''; return true;");
                                        child = a;
                                    }

                                    // Graphics add their own cell and skip the shared code at the
                                    // end of this branch, so they get no colour script, class,
                                    // focus script or nowrap. The continue resumes the column loop
                                    // after the spanned columns.
                                    table.addCell(child);
                                    table.currentCell().setColumnSpan(length);

                                    // Cells under an image that spans several lines are flagged so
                                    // the loop emits no placeholders there; the flagged width is
                                    // clipped to the screen's last column.
                                    if (toLine > i) {
                                        table.currentCell().setRowSpan(toLine - i + 1);
                                        int toColumn = Math.min(j + length, totalColumns);

                                        for (k = i; k <= toLine ; k++) {
                                            for (int l = j; l < toColumn; l++) {
                                                flags[k - 1][l] |= SPANNED_CELL_FLAG;
                                            }
                                        }
                                    }

                                    // A scaled image is stretched to the field width at ten pixels
                                    // per column; otherwise it keeps its own size and is aligned
                                    // inside the cell.
                                    if (current.getScaleFlag()) {
                                        im.setWidth(length * 10);
                                    } else {
                                        // Apply vertical and horizontal alignment.

                                        String horizontalAlignmentCode;

                                        String ha = current.getHorizontalAlignment();

                                        if (ha.equals("")) {
                                            horizontalAlignmentCode = "left";
                                        } else {
                                            // Only the first letter counts: C centres and R
                                            // right-aligns, and anything else, including an empty
                                            // code, aligns left. Vertically, C gives middle, B
                                            // gives bottom, and anything else gives top.
                                            switch(ha.charAt(0)) {
                                                case 'C':
                                                    horizontalAlignmentCode = "center";
                                                    break;
                                                case 'R':
                                                    horizontalAlignmentCode = "right";
                                                    break;
                                                default:
                                                    horizontalAlignmentCode = "left";
                                                    break;
                                            }
                                        }

                                        String verticalAlignmentCode;

                                        String va = current.getVerticalAlignment();

                                        if (va.equals("")) {
                                            verticalAlignmentCode = "top";
                                        } else {
                                            switch(va.charAt(0)) {
                                                case 'C':
                                                    verticalAlignmentCode = "middle";
                                                    break;
                                                case 'B':
                                                    verticalAlignmentCode = "bottom";
                                                    break;
                                                default:
                                                    verticalAlignmentCode = "top";
                                                    break;
                                            }
                                        }

                                        table.currentCell().setAlignment(horizontalAlignmentCode);
                                        table.currentCell().setVerticalAlignment(verticalAlignmentCode);
                                    }

                                    if (background != null) {
                                        table.currentCell().setBackgroundColor(background);
                                    }

                                    // Move cursor to the last column spanned by this cell.

                                    j += length - 1;

                                    // Move to the next screenLine...

                                    ptr++;
                                    continue;

                                } else if (fieldType.equals("H")) {
                                    // Hyperlink...

                                    String alteredString = StringUtil.stringReplace(HtmlEncoder.staticEncode(value), " ", "&nbsp;");
                                    // Encoding happens before the spaces are replaced, so the
                                    // inserted &nbsp; entities are not encoded again; they keep
                                    // the link text on one line.
                                    HtmlAnchor a = new HtmlAnchor(alteredString, new HtmlURL(hostUrl));

                                    // Attach click event to button script for accompanying FKey and confirmation message...

                                    String confirmMessage = getConfirmMessage(fkey);
                                    StringBuffer onclick = new StringBuffer();

                                    if (confirmMessage != null) {
                                        onclick.append("if (!confirm('");
                                        onclick.append(confirmMessage);
                                        onclick.append("')) return false;");
                                    }

                                    onclick.append("document.form.activatedField.value='");
                                    onclick.append(id);
                                    onclick.append("';document.form.fkey.value='");
                                    onclick.append(fkey);
                                    onclick.append("';document.form.submit();");
                                    onclick.append("return false;");
                                    a.setOnClick(onclick.toString());

                                    // Mouse-over clears the status bar text and mouse-out just
                                    // returns true.
                                    StringBuffer scriptSegment = new StringBuffer();
                                    scriptSegment.append("status=''; return true;");
                                    a.setOnMouseOver(scriptSegment.toString());

                                    scriptSegment = new StringBuffer();
                                    scriptSegment.append("return true;");
                                    a.setOnMouseOut(scriptSegment.toString());

                                    child = a;

                                    // The cell spans the visible text length rather than the field
                                    // length. Hyperlinks always receive a class, style0 when no
                                    // style is set, which the a.style0 rules colour.
                                    length = value.length();

                                } else if (fieldType.equals("I")) {
                                    HtmlInputPassword tf = new HtmlInputPassword(form, nam,length,value);

                                    // If it is write-only line then it must be non-editable.

                                    if (ioFlag.equals("O")) {
                                        // Output fields become read-only. Without a style
                                        // background they are greyed through the colour script;
                                        // with one, the style colour is applied instead of grey.
                                        tf.setReadOnly(true);

                                        if (backgroundColor2 == null) {
                                            addToColorScript(nam,"lightgrey",true);
                                        }

                                    } else {

                                        // Enter submits the field's own key when it has one,
                                        // otherwise ENTER when the footer offers it. With neither,
                                        // no handler is attached and Enter behaves normally.
                                        String enterAction = null;

                                        if (!fkey.equals("")) {
                                            enterAction = fkey;

                                        } else if (enterFlag) {
                                            enterAction = "ENTER";
                                        }

                                        if (enterAction != null) {
                                            buildProcessKeyScript();

                                            StringBuffer scriptSegment = new StringBuffer();
                                            scriptSegment.append("return processkey(this, event, '");
                                            scriptSegment.append(enterAction);
                                            scriptSegment.append("', true);");
                                            tf.setOnKeyPress(scriptSegment.toString());
                                        }
                                    }

                                    tf.setMaxLength(length);

                                    int width = length * 10 + Math.max(0, 4 - length) * 2;

                                    String style = "width: " + width + "px";
                                    tf.setStyle(style);

                                    child = tf;

                                } else {

                                    // Radio, check box, multi-line and text items...

                                    if (fieldType.equals("R")) {
                                        // Radio...

                                        nam = "SLINE_" + current.getParentId();
                                        // All radios of one group share a name built from the
                                        // parent id, so they exclude each other; a value of X
                                        // marks the checked one.
                                        HtmlInputRadioButton radio = new HtmlInputRadioButton(form, nam, id, (value.equals("X")));

                                        // Output radios are disabled rather than read-only, and a
                                        // field key makes a click submit at once.
                                        if (ioFlag.equals("O")) {
                                            radio.setDisabled(true);
                                        }

                                        if (!fkey.equals("")) {

                                            String confirmMessage = getConfirmMessage(fkey);

                                            StringBuffer scriptSegment = new StringBuffer();

                                            if (confirmMessage != null) {
                                                scriptSegment.append("if (!confirm('");
                                                scriptSegment.append(confirmMessage);
                                                scriptSegment.append("')) return false;");
                                            }

                                            scriptSegment.append("document.form.activatedField.value='");
                                            scriptSegment.append(id);
                                            scriptSegment.append("';document.form.fkey.value='");
                                            scriptSegment.append(fkey);
                                            scriptSegment.append("';document.form.submit();");

                                            radio.setOnClick(scriptSegment.toString());
                                        }

                                        child = radio;

                                        // A radio button spans one column.

                                        length = 1;

                                    } else if (fieldType.equals("X")) {
                                        // Check box...

                                        HtmlInputCheckBox checkbox = new HtmlInputCheckBox(form, nam, (value.equals("X")));

                                        // A check box is checked when the value is X. As with
                                        // radios, an output check box is disabled, and a key makes
                                        // a click submit at once.
                                        if (ioFlag.equals("O")) {
                                            checkbox.setDisabled(true);
                                        }

                                        if (!fkey.equals("")) {

                                            String confirmMessage = getConfirmMessage(fkey);

                                            StringBuffer scriptSegment = new StringBuffer();

                                            if (confirmMessage != null) {
                                                scriptSegment.append("if (!confirm('");
                                                scriptSegment.append(confirmMessage);
                                                scriptSegment.append("')) return false;");
                                            }

                                            scriptSegment.append("document.form.activatedField.value='");
                                            scriptSegment.append(id);
                                            scriptSegment.append("';document.form.fkey.value='");
                                            scriptSegment.append(fkey);
                                            scriptSegment.append("';document.form.submit();");

                                            checkbox.setOnClick(scriptSegment.toString());
                                        }

                                        child = checkbox;

                                        length = 1;

                                    } else if (fieldType.equals("V")) {

                                        // Multi-line.

                                        int lines = Math.max(toLine - i + 1, 1);
                                        // The text area gets one row per screen line it spans, at
                                        // least one, and the encoded value becomes its content.
                                        HtmlTextArea tf = new HtmlTextArea(form, nam, length, lines);
                                        tf.add(HtmlEncoder.staticEncode(value));

                                        if (ioFlag.equals("O")) {
                                            tf.setReadOnly(true);

                                            if (backgroundColor2 == null) {
                                                addToColorScript(nam, "lightgrey", true);
                                            }
                                        }

                                        int width = length * 10 + Math.max(0, 4 - length) * 2;
                                        String style = "width: " + width + "px";
                                        tf.setStyle(style);

                                        // Enter is swallowed here: with no key, processkey returns
                                        // the false passed in, which cancels the keypress, so
                                        // Enter neither submits nor reaches the text area.
                                        buildProcessKeyScript();
                                        tf.setOnKeyPress("return processkey(this, event, null, false);");
                                        child = tf;

                                    } else {

                                        // Any other field type becomes a text input of the field
                                        // length holding the current value.
                                        HtmlInputText tf = new HtmlInputText(form, nam, length, value);

                                        // If it is write-only line then it must be non-editable.

                                        if (ioFlag.equals("O")) {
                                            tf.setReadOnly(true);

                                            if (backgroundColor2 == null) {
                                                addToColorScript(nam, "lightgrey", true);
                                            }

                                        } else {

                                            String enterAction = null;

                                            if (!fkey.equals("")) {
                                                enterAction = fkey;

                                            } else if (enterFlag) {
                                                enterAction = "ENTER";
                                            }

                                            if (enterAction != null) {
                                                buildProcessKeyScript();

                                                StringBuffer scriptSegment = new StringBuffer();
                                                scriptSegment.append("return processkey(this, event, '");
                                                scriptSegment.append(enterAction);
                                                scriptSegment.append("', true);");
                                                tf.setOnKeyPress(scriptSegment.toString());
                                            }
                                        }

                                        int width = length * 10 + Math.max(0, 4 - length) * 2;
                                        tf.setStyle("width: " + width + "px");
                                        tf.setMaxLength(length);

                                        child = tf;

                                    }
                                }

                                // Style colours are applied at run time through the colour script;
                                // for an output field with a style background, this is the only
                                // background it receives.
                                if (foregroundColor2 != null) {
                                    addToColorScript(nam, foregroundColor2.toString(false), false);
                                }

                                if (backgroundColor2 != null) {
                                    addToColorScript(nam, backgroundColor2.toString(false), true);
                                }

                                // Controls with a style get the .styleN class; hyperlinks always
                                // get one, style0 when unstyled.
                                if ((styleNumber != 0) || (fieldType.equals("H"))) {
                                    child.setHtmlClass("style" + styleNumber);
                                }

                                if (buttonWidth != 0) {
                                    child.setStyle("width: " + buttonWidth + "px");
                                }

                                // When the custom controls wrap a list, the child here is the
                                // container, which buildFocusScript ignores.
                                if (current.getCursorPosFlag()) {
                                    buildFocusScript(nam, child);
                                }

                                table.addCell(child);

                                // The cell spans the field length; together with the column skip
                                // below, this keeps later fields on the same line in their
                                // columns.
                                table.currentCell().setColumnSpan(length);
                                table.currentCell().setNoWrap(true);

                                // A field ending on a later line spans those rows, is top-aligned,
                                // and flags the covered cells so the following lines emit no
                                // placeholders for them.
                                if (toLine > i) {

                                    // Span the rows below...

                                    table.currentCell().setRowSpan(toLine - i + 1);
                                    table.currentCell().setVerticalAlignmentTop();

                                    int toColumn = Math.min(j + length, totalColumns);

                                    for (k = i; k <= toLine ; k++) {
                                        for (int l = j; l < toColumn; l++) {
                                            flags[k - 1][l] |= SPANNED_CELL_FLAG;
                                        }
                                    }
                                }

                                if (current.getRightJustifyFlag()) {
                                    table.currentCell().setAlignmentRight();
                                }

                                if (background != null) {
                                    table.currentCell().setBackgroundColor(background);
                                }

                                // Move cursor to the last column spanned by this cell.

                                j += length - 1;

                                // Move to the next screenLine...

                                ptr++;
                            }

                        }

                    } else {

                        // A row and column position has been found not matching a screen line object; these are
                        // cells with no content. A cell spanned by a neighbouring cell gets no table cell of its own.

                        if ((flag & SPANNED_CELL_FLAG) == 0) {

                            // A placeholder, rendered simply as a cell with a single white space since
                            // it is not spanned by a neighbouring cell.

                            table.addCell("&nbsp;");
                            // Each empty position is one CHAR_WIDTH cell, which keeps every line
                            // as wide as the column count times CHAR_WIDTH.
                            table.currentCell().setWidth(CHAR_WIDTH);

                            // Change the background colour of cell if necessary.

                            if (background != null) {
                                table.currentCell().setBackgroundColor(background);
                            }

                        }
                    }
                }
            }

            // Closes the HTML row once all columns and spans of this screen line have been placed.
            table.addRow();
        }

        // Work fields and lines with empty dynamic values have no visible cell; their values are
        // kept in hidden HTML elements so they are submitted with the page.

        for (int m = 0; m < screenLines.length; m++) {
            // Only lines with a field id are kept; work fields and empty dynamic values become
            // hidden inputs named SLINE_ plus the id, the same naming as the visible controls.
            String lineId = screenLines[m].getFieldId();

            if (lineId.equals("") ||
                (!screenLines[m].isWorkField() &&
                 !screenLines[m].hasEmptyDynamicValue())) {
                continue;
            }

            String elementName = "SLINE_" + lineId;
            String elementValue = screenLines[m].getFieldValue();
            table.add(new HtmlInputHidden(form, elementName, elementValue));
        }

        // Place the table inside another table, with a border unless the frame is suppressed.

        HtmlTable containerTable = new HtmlTable();
        containerTable.setAlignmentCenter();

        // A border of 2 frames the grid unless the header suppresses the frame.
        if (headerInfo.getNoFrameFlag() == false) {
            containerTable.setBorder(2);
        }

        containerTable.addCell(table);

        // Add a banner table and message table...

        HtmlTable titleTable = getTitleTable();
        // The message table is always added, even without a cell, so the layout keeps a message
        // row; the title row appears only when a title table exists.
        HtmlTable messageTable = getMessageTable();
        HtmlTable applicationTable = new HtmlTable();
        applicationTable.setAlignmentCenter();

        if (titleTable != null) {
            applicationTable.addCell(titleTable);
            applicationTable.addRow();
        }

        applicationTable.addCell(containerTable);
        applicationTable.addRow();
        applicationTable.addCell(messageTable);

        return applicationTable;
    }

    // --------------------------------------------------------------------------

    private final HtmlTable getTitleTable()
    {
        // Returns null when the header suppresses the title bar, and the caller then leaves that
        // row out.
        if (headerInfo.getNoHeaderFlag()) {

            // No title bar.

            return null;

        } else {

            // Initialize.

            HtmlTable table = new HtmlTable();
            table.setAlignmentCenter();
            table.setBackgroundColor(HtmlColor.LIGHTGREY);
            table.setWidth("100%");

            // Set title.

            String announcement = headerInfo.getTitle().trim();
            // The trimmed title is encoded and shown enlarged in a light grey, full-width bar.
            table.addCell(new HtmlBig(HtmlEncoder.staticEncode(announcement)));
            table.currentCell().setAlignmentCenter();

            return table;
        }
    }

    // --------------------------------------------------------------------------

    private final HtmlTable getMessageTable()
    {
        HtmlTable table = new HtmlTable();
        table.setAlignmentCenter();
        table.setWidth("100%");

        String message = headerInfo.getMessage();
        String hyperlinks = headerInfo.getPopUpStyle();

        // A null or empty message still yields a row holding a non-breaking space, so the message
        // row keeps its place.
        if ( (message == null) || (message.length() == 0) ) {
            table.addCell("&nbsp;");

        } else if (hyperlinks.equals("") == false) {
            // A non-empty pop-up style shows the message in an alert instead; the table then has
            // no cell, and the escaped text goes into the alert literal.
            messageScript = new HtmlScript("Javascript");
            message = escapeScriptString(message);
            messageScript.add("alert('" + message + "');");

        } else {
            // The return code picks the colour. Blank, or any value whose integer part is 0 such
            // as 0.5, gives green; 12 gives red, and text the converter rejects with
            // NumberFormatException becomes -1 and also gives red.
            String returnCode = headerInfo.getReturnCode().trim();
            int numericReturnCode;

            if (returnCode.equals("")) {
                numericReturnCode = 0;
            } else {
                try {
                    numericReturnCode = (int)Converter.stringToDouble(returnCode);
                } catch(NumberFormatException e) {
                    numericReturnCode = -1;
                }
            }

            table.setBackgroundColor((numericReturnCode == 0) ? HtmlColor.GREEN : HtmlColor.RED);
            // The message is HTML-encoded and centred across the full width.
            table.addCell(HtmlEncoder.staticEncode(message));
            table.currentCell().setAlignmentCenter();
        }

        return table;
    }

    // --------------------------------------------------------------------------

    /**
     * Returns the text escaped for use inside a single-quoted JavaScript string literal.
     */

    private static String escapeScriptString(String s)
    {
        // Backslash and single quote are escaped so the text stays inside a '...' literal, line
        // breaks become \n and \r, and ", <, > and & are written as hex escapes so they never
        // appear literally in the generated HTML; It's <b> becomes It\'s \x3cb\x3e. Both callers
        // check for null before calling.
        StringBuffer sb = new StringBuffer(s.length());

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\x22"); break;
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                case '&': sb.append("\\x26"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(c); break;
            }
        }

        return sb.toString();
    }

    // --------------------------------------------------------------------------

}
