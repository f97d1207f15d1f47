/*
 * Maps seabed-material code strings to a material name and a short abbreviation through a static
 * table filled once at class load.
 */
package dk.sybemex.s52.presentation;

import java.util.HashMap;
import java.util.Map;

public class SeabedAbbreviation {

  /**
   * Keys are strings, so a lookup needs "4" rather than 4 and returns sand with "S"; a code with
   * no entry, such as "10", returns null.
   */
  public static Map<String, SeabedAbbreviation> seabedAbbreviations = new HashMap<String, SeabedAbbreviation>();
  public String name;
  public String abbreviation;

  static {
    seabedAbbreviations.put("1", new SeabedAbbreviation("mud", "M"));
    seabedAbbreviations.put("2", new SeabedAbbreviation("clay", "Cy"));
    seabedAbbreviations.put("3", new SeabedAbbreviation("silt", "Si"));
    seabedAbbreviations.put("4", new SeabedAbbreviation("sand", "S"));
    seabedAbbreviations.put("5", new SeabedAbbreviation("stones", "St"));
    seabedAbbreviations.put("6", new SeabedAbbreviation("gravel", "G"));
    seabedAbbreviations.put("7", new SeabedAbbreviation("pebbles", "P"));
    seabedAbbreviations.put("8", new SeabedAbbreviation("cobbles", "Cb"));
    seabedAbbreviations.put("9", new SeabedAbbreviation("rock", "R"));
    seabedAbbreviations.put("11", new SeabedAbbreviation("lava", "Lv"));
    seabedAbbreviations.put("14", new SeabedAbbreviation("coral", "Co"));
    seabedAbbreviations.put("17", new SeabedAbbreviation("shells", "Sh"));
    seabedAbbreviations.put("18", new SeabedAbbreviation("boulder", "Bo"));
  }

  /**
   * Package-private, so instances can only be created within this package.
   */
  SeabedAbbreviation(String n, String abbrev) {
    name = n;
    abbreviation = abbrev;
  }


}
