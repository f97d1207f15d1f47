/*
 * Holds the display-group settings that decide which chart features and texts are drawn, kept in
 * three working tables (feature, text and area groups), each paired with a default table built
 * from the same literals, so the two tables hold separate instances. A group answers whether it
 * matches a code through includes() and whether it is visible at a scale through its mode and
 * level. restoreFactorySettings and restoreViewGrpsFromString copy r1, level and mode from a
 * source table into the working table by array position. viewGrpSettingsAsString and
 * restoreViewGrpsFromString must use the same table order for a saved string to come back into the
 * right tables.
 */
package dk.sybemex.s52.presentation;

import dk.sybemex.s52.pure.presentation.S52Layer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;

/**
 * 
 * GUI control for display groups.</br>
 * A plain group matches a single LUCM value r1; subclasses match a range from r1 to r2.</br>
 * 
 */
public class S52ViewingGroup implements Serializable{

	/**
	 * Shared default level for many groups; in AUTO mode such a group is shown only when the scale
	 * is below 200000.
	 */
	static int SCALE = 200000;
	static MODE OFF = MODE.off;
	static MODE ON = MODE.on;
	static MODE AUTO = MODE.auto;
	
	/**
	 * Factory defaults read by restoreFactorySettings; their values are copied into
	 * s52ViewingGroups position by position, so both tables must keep the same length, order and
	 * subclass at each index.
	 */
	public static S52ViewingGroup[] s52ViewingGroupsDefault = { 
		new S52ViewingGroup(2, Messages.getString("S52ViewingGroup.2unkown"), SCALE, AUTO, 21010),  //$NON-NLS-1$
		new S52ViewingGroupRange(3, Messages.getString("S52ViewingGroup.3chartCoverage"), 600000, AUTO, 21020, 21060),  //$NON-NLS-1$
		new S52ViewingGroupRange(4, Messages.getString("S52ViewingGroup.4landFeatures"), 1000000, ON, 22010, 22260),  //$NON-NLS-1$
		new S52ViewingGroup(5, Messages.getString("S52ViewingGroup.5areaDepth"), SCALE, ON, 23010),  //$NON-NLS-1$
		new S52ViewingGroupRange(6, Messages.getString("S52ViewingGroup.6waterFeatures"), 10000, AUTO, 23020, 24010),  //$NON-NLS-1$
		new S52ViewingGroupRange(7, Messages.getString("S52ViewingGroup.7trafficRoutes"), 500000, AUTO, 25010, 25040),  //$NON-NLS-1$
		new S52ViewingGroupRange(8, Messages.getString("S52ViewingGroup.8cautionaryArea"), SCALE, AUTO, 26010, 26050),  //$NON-NLS-1$
		new S52ViewingGroupRange(9, Messages.getString("S52ViewingGroup.9infoArea"), 10000, AUTO, 26210, 26270),  //$NON-NLS-1$
		new S52ViewingGroupRange(10, Messages.getString("S52ViewingGroup.10buoysBeacon"), SCALE, AUTO, 27010, 27050),  //$NON-NLS-1$
		new S52ViewingGroup(11, Messages.getString("S52ViewingGroup.11lights"), SCALE, AUTO, 27070),  //$NON-NLS-1$
		new S52ViewingGroup(12, Messages.getString("S52ViewingGroup.12fog"), SCALE, AUTO, 27080),  //$NON-NLS-1$
		new S52ViewingGroupRange(14, Messages.getString("S52ViewingGroup.14service"), SCALE, AUTO, 28010, 28020),  //$NON-NLS-1$
		new S52ViewingGroupRange(19, Messages.getString("S52ViewingGroup.marineFeatures"), SCALE, AUTO, 53010, 53080),  //$NON-NLS-1$
		new S52ViewingGroupRange(22, Messages.getString("S52ViewingGroup.marineAssignment"), SCALE, AUTO, 56000, 56999),  //$NON-NLS-1$
		new S52ViewingGroupRange(23, Messages.getString("S52ViewingGroup.chartInfo"), 50000, OFF, 31010, 31070),  //$NON-NLS-1$
		new S52ViewingGroupRange(24, Messages.getString("S52ViewingGroup.landFeatures"), 1000000, ON, 32010, 32460),  //$NON-NLS-1$
		new S52ViewingGroup(25, Messages.getString("S52ViewingGroup.soundings"), 200000, AUTO, 33010),  //$NON-NLS-1$
		new S52ViewingGroupRangeOr(26, Messages.getString("S52ViewingGroup.depthContour"), 100000, AUTO, 33020, 33060, 31080),  //$NON-NLS-1$
		new S52ViewingGroupRange(27, Messages.getString("S52ViewingGroup.obstructions"), 200000, AUTO, 34010, 34070),  //$NON-NLS-1$
		new S52ViewingGroupRange(28, Messages.getString("S52ViewingGroup.facilities"), SCALE, AUTO, 38010, 38210),  //$NON-NLS-1$
		new S52ViewingGroupRange(30, Messages.getString("S52ViewingGroup.posfix"), SCALE, AUTO, 62010, 62020) //$NON-NLS-1$
		};
	
	
	/**
	 * Working feature groups that the GUI edits and that are saved and restored. Group 26 also
	 * matches the single code 31080 besides its range.
	 */
	public static S52ViewingGroup[] s52ViewingGroups = { 
	new S52ViewingGroup(2, Messages.getString("S52ViewingGroup.2unkown"), SCALE, AUTO, 21010),  //$NON-NLS-1$
		new S52ViewingGroupRange(3, Messages.getString("S52ViewingGroup.3chartCoverage"), 600000, AUTO, 21020, 21060),  //$NON-NLS-1$
		new S52ViewingGroupRange(4, Messages.getString("S52ViewingGroup.4landFeatures"), 1000000, ON, 22010, 22260),  //$NON-NLS-1$
		new S52ViewingGroup(5, Messages.getString("S52ViewingGroup.5areaDepth"), SCALE, ON, 23010),  //$NON-NLS-1$
		new S52ViewingGroupRange(6, Messages.getString("S52ViewingGroup.6waterFeatures"), 10000, AUTO, 23020, 24010),  //$NON-NLS-1$
		new S52ViewingGroupRange(7, Messages.getString("S52ViewingGroup.7trafficRoutes"), 500000, AUTO, 25010, 25040),  //$NON-NLS-1$
		new S52ViewingGroupRange(8, Messages.getString("S52ViewingGroup.8cautionaryArea"), SCALE, AUTO, 26010, 26050),  //$NON-NLS-1$
		new S52ViewingGroupRange(9, Messages.getString("S52ViewingGroup.9infoArea"), 10000, AUTO, 26210, 26270),  //$NON-NLS-1$
		new S52ViewingGroupRange(10, Messages.getString("S52ViewingGroup.10buoysBeacon"), SCALE, AUTO, 27010, 27050),  //$NON-NLS-1$
		new S52ViewingGroup(11, Messages.getString("S52ViewingGroup.11lights"), SCALE, AUTO, 27070),  //$NON-NLS-1$
		new S52ViewingGroup(12, Messages.getString("S52ViewingGroup.12fog"), SCALE, AUTO, 27080),  //$NON-NLS-1$
		new S52ViewingGroupRange(14, Messages.getString("S52ViewingGroup.14service"), SCALE, AUTO, 28010, 28020),  //$NON-NLS-1$
		new S52ViewingGroupRange(19, Messages.getString("S52ViewingGroup.marineFeatures"), SCALE, AUTO, 53010, 53080),  //$NON-NLS-1$
		new S52ViewingGroupRange(22, Messages.getString("S52ViewingGroup.marineAssignment"), SCALE, AUTO, 56000, 56999),  //$NON-NLS-1$
		new S52ViewingGroupRange(23, Messages.getString("S52ViewingGroup.chartInfo"), 50000, OFF, 31010, 31070),  //$NON-NLS-1$
		new S52ViewingGroupRange(24, Messages.getString("S52ViewingGroup.landFeatures"), 1000000, ON, 32010, 32460),  //$NON-NLS-1$
		new S52ViewingGroup(25, Messages.getString("S52ViewingGroup.soundings"), 200000, AUTO, 33010),  //$NON-NLS-1$
		new S52ViewingGroupRangeOr(26, Messages.getString("S52ViewingGroup.depthContour"), 100000, AUTO, 33020, 33060, 31080),  //$NON-NLS-1$
		new S52ViewingGroupRange(27, Messages.getString("S52ViewingGroup.obstructions"), 200000, AUTO, 34010, 34070),  //$NON-NLS-1$
		new S52ViewingGroupRange(28, Messages.getString("S52ViewingGroup.facilities"), SCALE, AUTO, 38010, 38210),  //$NON-NLS-1$
		new S52ViewingGroupRange(30, Messages.getString("S52ViewingGroup.posfix"), SCALE, AUTO, 62010, 62020) //$NON-NLS-1$
		};
	
	
	/**
	 * Working text groups; these match text-group numbers such as 10 or 23, not five-digit codes.
	 */
	public static S52ViewingGroup[] s52TextViewingGroups = { //Reported as LUCM but actually textgroup
		new S52ViewingGroup(32, Messages.getString("S52ViewingGroup.importantText"), SCALE, ON, 10), //$NON-NLS-1$
		new S52ViewingGroup(33, Messages.getString("S52ViewingGroup.vertClearanceBridge"), 100000, AUTO, 11), //$NON-NLS-1$
		new S52ViewingGroup(34, Messages.getString("S52ViewingGroup.otherTxt"), SCALE, AUTO, 20), //$NON-NLS-1$
		new S52ViewingGroup(35, Messages.getString("S52ViewingGroup.posReport"), 100000, AUTO, 21), //$NON-NLS-1$
		new S52ViewingGroup(36, Messages.getString("S52ViewingGroup.lightDesc"), 75000, AUTO, 23), //$NON-NLS-1$
		new S52ViewingGroup(37, Messages.getString("S52ViewingGroup.noteChartData"), SCALE, AUTO, 24), //$NON-NLS-1$
		new S52ViewingGroup(38, Messages.getString("S52ViewingGroup.natsur"), 100000, AUTO, 25), //$NON-NLS-1$
		new S52ViewingGroup(39, Messages.getString("S52ViewingGroup.geoName"), 600000, AUTO, 26), //$NON-NLS-1$
		new S52ViewingGroup(40, Messages.getString("S52ViewingGroup.magnetics"), SCALE, OFF, 27), //$NON-NLS-1$
		new S52ViewingGroup(41, Messages.getString("S52ViewingGroup.heightLndFeature"), SCALE, ON, 28), //$NON-NLS-1$
		new S52ViewingGroup(42, Messages.getString("S52ViewingGroup.berthNo"), 50000, AUTO, 29), //$NON-NLS-1$
		new S52ViewingGroup(43, Messages.getString("S52ViewingGroup.natLang"), SCALE, AUTO, 31) //$NON-NLS-1$
		};

	public static S52ViewingGroup[] s52TextViewingGroupsDefault = { 
		new S52ViewingGroup(32, Messages.getString("S52ViewingGroup.importantText"), SCALE, ON, 10), //$NON-NLS-1$
		new S52ViewingGroup(33, Messages.getString("S52ViewingGroup.vertClearanceBridge"), 100000, AUTO, 11), //$NON-NLS-1$
		new S52ViewingGroup(34, Messages.getString("S52ViewingGroup.otherTxt"), SCALE, AUTO, 20), //$NON-NLS-1$
		new S52ViewingGroup(35, Messages.getString("S52ViewingGroup.posReport"), 100000, AUTO, 21), //$NON-NLS-1$
		new S52ViewingGroup(36, Messages.getString("S52ViewingGroup.lightDesc"), 75000, AUTO, 23), //$NON-NLS-1$
		new S52ViewingGroup(37, Messages.getString("S52ViewingGroup.noteChartData"), SCALE, AUTO, 24), //$NON-NLS-1$
		new S52ViewingGroup(38, Messages.getString("S52ViewingGroup.natsur"), 100000, AUTO, 25), //$NON-NLS-1$
		new S52ViewingGroup(39, Messages.getString("S52ViewingGroup.geoName"), 600000, AUTO, 26), //$NON-NLS-1$
		new S52ViewingGroup(40, Messages.getString("S52ViewingGroup.magnetics"), SCALE, OFF, 27), //$NON-NLS-1$
		new S52ViewingGroup(41, Messages.getString("S52ViewingGroup.heightLndFeature"), SCALE, ON, 28), //$NON-NLS-1$
		new S52ViewingGroup(42, Messages.getString("S52ViewingGroup.berthNo"), 50000, AUTO, 29), //$NON-NLS-1$
		new S52ViewingGroup(43, Messages.getString("S52ViewingGroup.natLang"), SCALE, AUTO, 31) //$NON-NLS-1$
		};
	
	/**
	 * Working area groups with ids 100 to 105. setLevel keeps their levels ordered by id, so each
	 * level lies between the levels of the neighbouring ids.
	 */
	public static S52ViewingGroup[] s52AreaViewingGroups = { 
	new S52ViewingGroupRange(105, Messages.getString("S52.overview"), 20000000, AUTO, 0, 10000000), //$NON-NLS-1$
		new S52ViewingGroupRange(104, Messages.getString("S52.general"), 1500000, AUTO, 0, 2000000), //$NON-NLS-1$
		new S52ViewingGroupRange(103, Messages.getString("S52.coastal"), 300000, AUTO, 0, 800000), //$NON-NLS-1$
		new S52ViewingGroupRange(102, Messages.getString("S52.approach"), 80000, AUTO, 0, 400000), //$NON-NLS-1$
		new S52ViewingGroupRange(101, Messages.getString("S52.harbour"), 25000, AUTO, 2500, 100000), //$NON-NLS-1$
		new S52ViewingGroupRange(100, Messages.getString("S52.berthing"), 7500, AUTO, 0, 50000) //$NON-NLS-1$
		};
	
	public static S52ViewingGroup[] s52AreaViewingGroupsDefault = {
		new S52ViewingGroupRange(105, Messages.getString("S52.overview"), 20000000, AUTO, 0, 10000000), //$NON-NLS-1$
		new S52ViewingGroupRange(104, Messages.getString("S52.general"), 1500000, AUTO, 0, 2000000), //$NON-NLS-1$
		new S52ViewingGroupRange(103, Messages.getString("S52.coastal"), 300000, AUTO, 0, 800000), //$NON-NLS-1$
		new S52ViewingGroupRange(102, Messages.getString("S52.approach"), 80000, AUTO, 0, 400000), //$NON-NLS-1$
		new S52ViewingGroupRange(101, Messages.getString("S52.harbour"), 25000, AUTO, 2500, 100000), //$NON-NLS-1$
		new S52ViewingGroupRange(100, Messages.getString("S52.berthing"), 7500, AUTO, 0, 50000) //$NON-NLS-1$
		};
	

	 /**
	  * Calls target[i].restoreValuesFrom(source[i]) for each index of source. A source longer than
	  * target throws ArrayIndexOutOfBoundsException. Because the override is chosen by the
	  * target's class, a range target paired with a plain source throws ClassCastException. Name,
	  * id and the on/off status are never copied.
	  */
	 private static void restoreArray(S52ViewingGroup[] source, S52ViewingGroup[] target) {
		 int i = 0;
		 for (S52ViewingGroup vgSource: source) {
			 S52ViewingGroup vgTaget = target[i++];
			 vgTaget.restoreValuesFrom(vgSource);
		 }
	 }
	 
	 /**
	  * restore the viewing groups values to the factory defaults.
	  */
	 public static void restoreFactorySettings() {
		 // Each table is restored from its own default table, so the pairing of tables here must
		 // match the pairing of their declarations.
		 restoreArray(s52ViewingGroupsDefault, s52ViewingGroups);
		 restoreArray(s52TextViewingGroupsDefault, s52TextViewingGroups);
		 restoreArray(s52AreaViewingGroupsDefault, s52AreaViewingGroups);
	 }
	
	String name;
	int id;
	/**
	 * On/off flag read only by isTurnedOn() with no arguments; the scale-based checks ignore it,
	 * and restoring settings leaves it unchanged.
	 */
	boolean status = true;
	MODE mode = MODE.auto;
	/**
	 * Group code for a plain group and the lower bound for range subclasses; includes() tests
	 * codes against it.
	 */
	public int r1;
    
    /**
     * The constructor always replaces this initial value with its scale argument.
     */
    private Integer level = new Integer(150000);
	
	S52ViewingGroup(int id, String n, int scale, MODE mode, int r) {
		this.id = id;
		name = n;
		r1 = r;
		level = scale;
		this.mode = mode;
	}


	/* 
	 * Used by GUI for display of layers and settings.
	 */
	public enum MODE { on(Messages.getString("S52ViewingGroup.on")), off(Messages.getString("S52ViewingGroup.off")), auto(Messages.getString("S52ViewingGroup.auto")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		/**
		 * Localised label. setMode matches against this label, not the constant's name.
		 */
		String printable;
		MODE(String p) {printable = p;}
	}
	
	public boolean includes(int i) {
		return i == r1;
	}
	
	public boolean isTurnedOn() {
		return status;
	}
	
	public void setTurnedOn(boolean v) {
		status = v;
	}
	
	public String mode() {
		return mode.printable;
	}
	
	public Integer level() {
		return level;
	}
	
	public void setLevel(Integer integer) {
		// Ids 100 to 107 are treated as area groups, whose levels must stay ordered; other ids
		// take any value.
		if ((id>=100) && (id<=107) ) {
			if (!validateAreaLevel(id, integer))
				return; //silently ignore invalid setting.
		}
		this.level = integer;
	}
	
	private boolean validateAreaLevel(int groupId, Integer requestedLevel) {
		// Neighbours are found by id plus or minus one in the area table. For id 100 there is no
		// id 99, so only the upper bound is checked. For id 105 there is no 106, so only the lower
		// bound is checked.
		S52ViewingGroup prev = getS52ViewingGroup(groupId-1, s52AreaViewingGroups);
		S52ViewingGroup next = getS52ViewingGroup(groupId+1, s52AreaViewingGroups);
		if (prev!=null) {
			// The level must not fall below the previous id's level or rise above the next id's.
			// For group 102 with neighbours at 25000 and 300000, a level of 90000 passes and 20000
			// is rejected.
			if (requestedLevel.compareTo(prev.level())<0)
				return false;
		}
		if (next!=null)
			if (requestedLevel.compareTo(next.level())>0)
				return false;
		return true;
	}

	public void setMode(String sMode) {
		// The range on..auto covers all three constants in declaration order. A string matching no
		// label leaves the mode unchanged.
		Iterator<MODE> iter = EnumSet.range(MODE.on, MODE.auto).iterator();
		while (iter.hasNext()) {
			MODE m = iter.next();
			if (m.printable.equals(sMode)) {
				mode = m;
				break;
			}
		}
	}

	/**
	 * OFF is tested first, so it wins even when ignoreScaleSetting is true. Otherwise, in AUTO
	 * mode, the level is a strict upper bound: with level 80000, scale 50000 shows the area and
	 * scale 80000 hides it.
	 */
	public boolean isAreaTurnedOn(float scale, boolean ignoreScaleSetting) {
		if (mode == MODE.off) return false;
		if ((mode == MODE.on) || (ignoreScaleSetting)) return true;
		if (scale < level)
			return true;
		return false;
	}

	/**
	 * Same rule without the override flag. The Integer level is unboxed and compared as a float;
	 * the status flag plays no part.
	 */
	public boolean isTurnedOn(float scale) {
		if (mode == MODE.off) return false;
		if (mode == ON) return true;
		if (scale < level)
			return true;
		return false;
	}
	
	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}
	
	/**
	 * Linear search that returns the first group with the given id, or null when none matches. It
	 * reads only its arguments, not this instance.
	 */
	public S52ViewingGroup getS52ViewingGroup(int id, S52ViewingGroup[] group) {
		for (S52ViewingGroup vg : group)
			if (vg.getId() == id)
				return vg;
		return null;
	}

	/**
	 * Copies only the values a user can change. Subclasses extend this method and cast the source
	 * to their own type.
	 */
	protected void restoreValuesFrom(S52ViewingGroup vg) {
		r1 = vg.r1;
		level = vg.level;
		mode = vg.mode;
	}

	public static String viewGrpSettingsAsString() {
		try {
			// The list order (features, texts, areas) fixes the indexes 0, 1 and 2 that
			// restoreViewGrpsFromString reads back.
			ArrayList<S52ViewingGroup[]> grps = new ArrayList<S52ViewingGroup[]>();
			grps.add(s52ViewingGroups);
			grps.add(s52TextViewingGroups);
			grps.add(s52AreaViewingGroups);
			return S52Layer.toString(grps); 
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is printed and reported as null instead of thrown.
			return null;
		}
	}
	
	public static void restoreViewGrpsFromString(String settings) {
		try {
			@SuppressWarnings("unchecked")
			ArrayList<S52ViewingGroup[]> grps = (ArrayList<S52ViewingGroup[]>) S52Layer.fromString(settings);
			restoreArray(grps.get(0), s52ViewingGroups);
			restoreArray(grps.get(1), s52TextViewingGroups);
			restoreArray(grps.get(2), s52AreaViewingGroups);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Round-trips the feature table through Java serialisation in a temporary file, prints both
	 * lengths for comparison, then runs the string save and restore on all three tables.
	 */
	public static void main(String[] args) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream( "/tmp/tmp.ser" ));
			out.writeObject(S52ViewingGroup.s52ViewingGroups);
			out.close();
			
			ObjectInputStream in = new ObjectInputStream(new FileInputStream( "/tmp/tmp.ser" ));
			S52ViewingGroup[] array = (S52ViewingGroup[]) in.readObject() ;
			in.close();
			
			System.out.println("length="+array.length +"=="+s52ViewingGroups.length);

			S52ViewingGroup.restoreViewGrpsFromString(S52ViewingGroup.viewGrpSettingsAsString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
