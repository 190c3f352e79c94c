package au.com.velvaza.vti;

/**
  * A terminal definition for creating blank terminal definition objects
  */

public final class VtiBlankTerminalDefinition extends VtiTerminalDefinition
{
}
