package au.com.velvaza.vti;

/**
 * In-memory copy of a character terminal screen. Each cell holds a character, an attribute word
 * and a dirty flag. getRefreshSequence emits terminal sequences for dirty cells only, then marks
 * them clean.
 */
public final class VtiScreenImage
    {
    // Public color constants
    public static final int COLOR_DEFAULT = 0;
    /**
     * COLOR_ values are plain indexes, not bit flags. Turn them into attribute bits with
     * getForegroundColorAttributeBits or getBackgroundColorAttributeBits.
     */
    public static final int COLOR_BLACK = 1;
    public static final int COLOR_BLUE = 2;
    public static final int COLOR_CYAN = 3;
    public static final int COLOR_GREEN = 4;
    public static final int COLOR_MAGENTA = 5;
    public static final int COLOR_RED = 6;
    public static final int COLOR_WHITE = 7;
    public static final int COLOR_YELLOW = 8;
    
    // Public attribute constants
    public static final int NORMAL = 0x00;
    /**
     * In the attribute word, bits 0-7 hold modifiers (MOD_ALL), bits 8-15 one bit per foreground
     * colour and bits 16-23 one bit per background colour, so the three groups never overlap.
     */
    public static final int BOLD = 0x01;
    public static final int UNDERLINE = 0x02;
    public static final int BLINK = 0x04;
    public static final int REVERSE = 0x08;
    public static final int GRAPHICS = 0x10;
    
    // Public foreground color constants
    public static final int FG_BLACK = 0x0100;
    public static final int FG_BLUE = 0x0200;
    public static final int FG_CYAN = 0x0400;
    public static final int FG_GREEN = 0x0800;
    public static final int FG_MAGENTA = 0x1000;
    public static final int FG_RED = 0x2000;
    public static final int FG_WHITE = 0x4000;
    public static final int FG_YELLOW = 0x8000;
    
    // Public background color constants
    public static final int BG_BLACK = 0x010000;
    public static final int BG_BLUE = 0x020000;
    public static final int BG_CYAN = 0x040000;
    public static final int BG_GREEN = 0x080000;
    public static final int BG_MAGENTA = 0x100000;
    public static final int BG_RED = 0x200000;
    public static final int BG_WHITE = 0x400000;
    public static final int BG_YELLOW = 0x800000;
    
    // Public attribute masks
    public static final int MOD_ALL = 0xFF;
    /**
     * These masks let a caller replace one colour group while leaving the other bits of a cell
     * untouched.
     */
    public static final int FG_ALL = FG_BLACK | FG_BLUE | FG_CYAN | FG_GREEN | FG_MAGENTA | FG_RED | FG_WHITE | FG_YELLOW;
    public static final int BG_ALL = BG_BLACK | BG_BLUE | BG_CYAN | BG_GREEN | BG_MAGENTA | BG_RED | BG_WHITE | BG_YELLOW;
    
    // Screen image information
    private VtiTerminalDefinition terminalDefinition;
    /**
     * All cell arrays are indexed [x][y], column first.
     */
    private char[][] chars;
    private int[][] attributes;
    private boolean[][] dirty;
    /**
     * This is set when any cell on the line is dirty, so getRefreshSequence can skip whole clean
     * lines.
     */
    private boolean[] lineDirty;
    private int width;
    private int height;
    
    // Current screen image attributes
    private int currentAttributes = 0;
    
    // Current cursor position
    private int cursorX = 0;
    private int cursorY = 0;
    
    //
    // setCurrentAttributesOff(int)
    //
    public final void setCurrentAttributesOff(int attributeMask)
        {
        currentAttributes &= ~attributeMask;
        }
    
    //
    // setCurrentAttributes(int)
    //
    public final void setCurrentAttributes(int currentAttributes)
        {
        this.currentAttributes = currentAttributes;
        }
    
    //
    // VtiScreenImage(VtiTerminalDefinition, int, int) constructor
    //
    public VtiScreenImage(VtiTerminalDefinition terminalDefinition, int width, int height)
        {
        // Save reference to VtiTerminalDefinition for use in generating refresh sequences
        this.terminalDefinition = terminalDefinition;
        
        // Create screen image structure
        this.width = width;
        this.height = height;
        // width and height must be at least 1, or the cursor clamping would yield -1.
        chars = new char[width][height];
        attributes = new int[width][height];
        dirty = new boolean[width][height];
        lineDirty = new boolean[height];
        
        // Blank the screen
        clearScreen();
        }
    
    //
    // setCurrentBackgroundColor(int)
    //
    public final void setCurrentBackgroundColor(int backgroundColor)
        {
        // Clearing BG_ALL first keeps at most one background bit set. COLOR_DEFAULT or an unknown
        // index leaves none.
        setCurrentAttributesOff(BG_ALL);
        setCurrentAttributesOn(getBackgroundColorAttributeBits(backgroundColor));
        }
    
    //
    // getForegroundColorAttributeBits(int) (static method)
    //
    public final static int getForegroundColorAttributeBits(int foregroundColor)
        {
        switch (foregroundColor)
            {
            case COLOR_BLACK:
                return FG_BLACK;
                
            case COLOR_BLUE:
                return FG_BLUE;
                
            case COLOR_CYAN:
                return FG_CYAN;
                
            case COLOR_GREEN:
                return FG_GREEN;
                
            case COLOR_MAGENTA:
                return FG_MAGENTA;
                
            case COLOR_RED:
                return FG_RED;
                
            case COLOR_WHITE:
                return FG_WHITE;
                
            case COLOR_YELLOW:
                return FG_YELLOW;
                
            default:
                // COLOR_DEFAULT and unknown values map to no colour bit.
                return 0;
            }
        }
    
    //
    // clearScreen()
    //
    public final void clearScreen()
        {
        // Create a blank screen image
        for (int y = 0; y < height; y++)
            {
            for (int x = 0; x < width; x++)
                {
                // Every cell becomes dirty, so the next refresh redraws the whole screen. The
                // cursor and current attributes are unchanged.
                chars[x][y] = ' ';
                attributes[x][y] = 0;
                dirty[x][y] = true;
                }

            lineDirty[y] = true;
            }
        }

    //
    // write(String)
    //
    public final void write(String text)
        {
        // A mask of -1 selects every bit, so the cell takes all of the current attributes.
        write(text, -1);
        }

    //
    // write(String, int)
    //
    public final void write(String text, int attributeMask)
        {
        if (text == null || text.equals(""))
            return;
        
        // Each character advances the cursor by one with no wrap, and characters beyond the right
        // edge are dropped.
        for (int i = 0; i < text.length(); i++)
            write(text.charAt(i), attributeMask);
        }

    //
    // write(String, int, int)
    //
    public final void write(String text, int x, int y)
        {
        write(text, x, y, -1);
        }

    //
    // getCursorXPos()
    //
    public final int getCursorXPos()
        {
        return cursorX;
        }

    //
    // setCursorPos(int, int)
    //
    public final void setCursorPos(int xPos, int yPos)
        {
        setCursorXPos(xPos);
        setCursorYPos(yPos);
        }

    //
    // setCursorXPos(int)
    //
    public final void setCursorXPos(int xPos)
        {
        // The value is clamped to 0..width-1, e.g. with width 80, 100 becomes 79 and -5 becomes 0.
        cursorX = Math.min(Math.max(0, xPos), width - 1);
        }

    //
    // setAreaForegroundColor(int, int, int, int, int)
    //
    public final void setAreaForegroundColor(int foregroundColor, int x1, int y1, int x2, int y2)
        {
        setAreaAttributes(getForegroundColorAttributeBits(foregroundColor), FG_ALL, x1, y1, x2, y2);
        }

    //
    // write(String, int, int, int)
    //
    public final void write(String text, int x, int y, int attributeMask)
        {
        if (text == null || text.equals(""))
            return;
        
        // This form writes at fixed positions and leaves the cursor where it was.
        for (int i = 0; i < text.length(); i++)
            write(text.charAt(i), x + i, y, attributeMask);
        }

    //
    // getCursorYPos()
    //
    public final int getCursorYPos()
        {
        return cursorY;
        }

    //
    // setCursorYPos(int)
    //
    public final void setCursorYPos(int yPos)
        {
        cursorY = Math.min(Math.max(0, yPos), height - 1);
        }

    //
    // write(char)
    //
    public final void write(char singleChar)
        {
        write(singleChar, -1);
        }

    //
    // write(char, int)
    //
    public final void write(char singleChar, int attributeMask)
        {
        // Bits inside attributeMask come from the current attributes and the rest keep the cell's
        // old value; e.g. a mask of FG_ALL changes only the foreground colour.
        write(singleChar, cursorX, cursorY, attributeMask);
        // The cursor may move past width - 1 here. Later writes there are ignored, and
        // getRefreshSequence clamps the cursor when positioning it.
        cursorX++;
        }
    
    //
    // write(char, int, int)
    //
    public final void write(char singleChar, int x, int y)
        {
        write(singleChar, x, y, -1);
        }
    
    //
    // write(char, int, int, int)
    //
    public final void write(char singleChar, int x, int y, int attributeMask)
        {
        // Ignore illegal screen positions
        if (x < 0 || x >= width || y < 0 || y >= height)
            return;
        
        // Set character
        chars[x][y] = singleChar;
        
        // Set attributes
        attributes[x][y] = (currentAttributes & attributeMask) | (attributes[x][y] & ~attributeMask);
        
        // Set dirty flag
        dirty[x][y] = true;
        lineDirty[y] = true;
        }
    
    //
    // getBackgroundColorAttributeBits(int) (static method)
    //
    public final static int getBackgroundColorAttributeBits(int backgroundColor)
        {
        switch (backgroundColor)
            {
            case COLOR_BLACK:
                return BG_BLACK;
                
            case COLOR_BLUE:
                return BG_BLUE;
                
            case COLOR_CYAN:
                return BG_CYAN;
                
            case COLOR_GREEN:
                return BG_GREEN;
                
            case COLOR_MAGENTA:
                return BG_MAGENTA;
                
            case COLOR_RED:
                return BG_RED;
                
            case COLOR_WHITE:
                return BG_WHITE;
                
            case COLOR_YELLOW:
                return BG_YELLOW;
                           
            default:
                return 0;
                      
            }                      
        }

    //
    // setCurrentAttributesOn(int)
    //
    public final void setCurrentAttributesOn(int attributeMask)
        {
        currentAttributes |= attributeMask;
        }
        
    //
    // getHeight()
    //
    public final int getHeight()
        {
        return height;
        }

    //
    // setAreaAttributes(int, int, int, int, int, int)
    //
    public final void setAreaAttributes(int areaAttributes, int modifyMask, int x1, int y1, int x2, int y2)
        {
        // Clip area bounding box to screen edges
        int startX = Math.max(x1, 0);
        // Bounds are inclusive at both ends and clipped to the screen. An x1 greater than x2
        // changes nothing.
        int endX = Math.min(x2, width - 1);
        int startY = Math.max(y1, 0);
        int endY = Math.min(y2, height - 1);
        
        // Iterate through columns and rows in area, modifying attributes
        for (int y = startY; y <= endY; y++)
            {
            for (int x = startX; x <= endX; x++)
                {
                // Modify attributes of this screen image location
                attributes[x][y] = (areaAttributes & modifyMask) | (attributes[x][y] & ~modifyMask);
                
                // Mark this location dirty
                dirty[x][y] = true;
                }
            
            // Mark this line dirty
            lineDirty[y] = true;            
            }
        }
    
    //
    // clearLine(int)
    //
    public final void clearLine(int line)
        {
        clearToEndOfLine(0, line);
        }
    
    //
    // clearToEndOfLine()
    //
    public final void clearToEndOfLine()
        {
        clearToEndOfLine(cursorX, cursorY);
        }
    
    //
    // clearToEndOfLine(int, int)
    //
    public final void clearToEndOfLine(int xPos, int yPos)
        {
        // Ignore illegal positions
        if (yPos < 0 || yPos >= height)
            return;
        
        // Clear all characters from xPos on this line, by setting blank space and no attributes
        for (int x = xPos; x < width; x++)
            {
            // Columns left of the screen are skipped, so a negative xPos clears from column 0. The
            // cursor does not move.
            if (x < 0)
                continue;
            
            // Clear character
            chars[x][yPos] = ' ';
            
            // Clear attributes
            attributes[x][yPos] = 0;
            
            // Mark character positions dirty
            dirty[x][yPos] = true;
            }

        // Mark line dirty
        lineDirty[yPos] = true;
        }
    
    //
    // getWidth()
    //
    public final int getWidth()
        {
        return width;
        }

    //
    // setAreaBackgroundColor(int, int, int, int, int)
    //
    public final void setAreaBackgroundColor(int backgroundColor, int x1, int y1, int x2, int y2)
        {
        setAreaAttributes(getBackgroundColorAttributeBits(backgroundColor), BG_ALL, x1, y1, x2, y2);
        }

    //
    // setCurrentForegroundColor(int)
    //
    public final void setCurrentForegroundColor(int foregroundColor)
        {
        setCurrentAttributesOff(FG_ALL);
        setCurrentAttributesOn(getForegroundColorAttributeBits(foregroundColor));
        }

    //
    // getRefreshSequence(boolean)
    //
    public final String getRefreshSequence(boolean fullRefresh)
        {
        StringBuffer refreshSequence = new StringBuffer();

        // Remember current attributes
        int currentAttributeSequenceAttributes = 0;

        // Remember position we wrote to
        int lastWriteCursorX = -1;
        // The first attribute change is measured against 0, the state the sequence also ends in.
        int lastWriteCursorY = -1;

        // Scan for lines which are dirty
        for (int y = 0; y < height; y++)
            {
            // Ignore clean lines
            if (!lineDirty[y])
                continue;
            
            // We found a dirty line, now scan for runs of dirty characters with identical attributes
            int startX = 0;
            while (startX < width)
                {
                // Skip over clean character positions
                if (!dirty[startX][y])
                    {
                    startX++;
                    continue;
                    }
                
                // Determine new display attributes for this section
                if (attributes[startX][y] != currentAttributeSequenceAttributes)
                    {
                    // An attribute sequence is emitted only when a run's attributes differ from
                    // the last ones sent.
                    int newAttributes = attributes[startX][y];
                    
                    // Set new attributes as required
                    refreshSequence.append(terminalDefinition.getSetAttributesSequence(currentAttributeSequenceAttributes, newAttributes, fullRefresh));
                    
                    // Remember new display attributes for future reference
                    currentAttributeSequenceAttributes = newAttributes;
                    }
                
                // Find out how far the section of dirty characters with identical attributes extends
                int endX = startX;
                while (endX < width)
                    {
                    // A run ends at the first clean cell or attribute change; e.g. dirty cells 5
                    // to 9 with equal attributes stop endX at 10, and the step back makes it 9.
                    if (dirty[endX][y] && attributes[endX][y] == currentAttributeSequenceAttributes)
                        endX++;
                    else
                        break;
                    }

                // Step back to the last character of the run
                endX--;
                
                // Move cursor to start of dirty sequence
                refreshSequence.append(terminalDefinition.getSetCursorSequence(startX, y));
                
                // Add characters from dirty sequence to refresh sequence and mark them clean
                for (int x = startX; x <= endX; x++)
                    {
                    // Cells are marked clean as they are emitted, so a second call with no changes
                    // returns only the final cursor move.
                    refreshSequence.append(chars[x][y]);
                    dirty[x][y] = false;
                    }
                
                // Continue looking for clean characters
                startX = endX + 1;
                
                // Remember last cursor position
                lastWriteCursorX = startX;
                // This records the column just after the run, where the terminal cursor would sit
                // after writing it. The final move is skipped when that equals the wanted cursor
                // position.
                lastWriteCursorY = y;
                }
            
            // Mark line clean at this point
            lineDirty[y] = false;
            }
        
        // Set cursor position
        if (lastWriteCursorX < 0 || lastWriteCursorY < 0 || lastWriteCursorX != cursorX || lastWriteCursorY != cursorY || cursorX >= width || lastWriteCursorY >= height)
            refreshSequence.append(terminalDefinition.getSetCursorSequence(Math.min(cursorX, width - 1), Math.min(cursorY, height - 1)));
        
        // Turn off any attributes that were turned on
        if (currentAttributeSequenceAttributes != 0)
            refreshSequence.append(terminalDefinition.getSetAttributesSequence(currentAttributeSequenceAttributes, 0, false));
        
        // Return completed refresh sequence
        return refreshSequence.toString();
        }
    }
