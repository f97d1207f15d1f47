/*
 * Holds the chart display settings as one shared instance: four depth thresholds and several
 * boolean switches kept in its own fields, plus a colour table and two drawing switches that are
 * mirrored into an attached presentation library. Each setter stores the value and fires a
 * property change event to registered listeners. Settings round-trip through a Properties object
 * under keys prefixed with MARINER_PARAM., read and written by reflection over a fixed list of
 * names, and saveProperties hands them to S52Layer. The library must be attached with
 * setPresentationLibrary before any colour or drawing-switch method is called.
 */
package dk.sybemex.s52.presentation;

import com.jgoodies.binding.beans.ExtendedPropertyChangeSupport;

import dk.sybemex.s52.pure.presentation.S52Layer;

import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Properties;

public class S52MarinerParam {
    
    private double S52_MAR_DEEP_CONTOUR = 30.;
    private boolean S52_MAR_TWO_SHADES = false;
    private double S52_MAR_SAFETY_CONTOUR = 10.;
    private double S52_MAR_SHALLOW_CONTOUR = 5.;
    private double S52_MAR_SAFETY_DEPTH = 7.;
    private boolean S52_MAR_SHALLOW_PATTERN = false;
    private boolean S52_MAR_SHOW_TEXT = true;
    private boolean S52_MAR_SYMBOLIZED_BND=true;
    private boolean S52_MAR_FULL_SECTORS = true;
    /**
     * Owns the colour table and the two drawing switches; null until setPresentationLibrary is
     * called, and of the methods that dereference it only restoreFactorySettings checks for null
     * first.
     */
    private S52PresentationLibrary pLib = null;
    /**
     * Local copies of the library settings; color holds the current table's name and is the value
     * getProperties writes for the color key.
     */
    private boolean useSimplePointSymbols;
    private String color;
    /**
     * Created during class initialisation while pLib is still null, so the constructor applies
     * only the depth and boolean defaults and color stays null.
     */
    private static S52MarinerParam instance = new S52MarinerParam();
    
    private S52MarinerParam(){
        // Runs after the instance field initialisers, including changeSupport, so the setters
        // called here have a support object to fire on, although no listener can be registered
        // yet.
        restoreFactorySettings();
    }
    
    private ExtendedPropertyChangeSupport changeSupport = new ExtendedPropertyChangeSupport(this);
    private boolean usePlainAreas;
    /**
     * Fixed order in which settings are saved and restored. Each name other than color must match
     * a declared field for getProperties. For setProperties it must also match a setter named set
     * plus the name, which is why setusePlainAreas and setuseSimplePointSymbols exist.
     */
    private static final String[] propertyNames = {"color",
            "usePlainAreas", "useSimplePointSymbols", "S52_MAR_TWO_SHADES",
            "S52_MAR_SHALLOW_PATTERN", "S52_MAR_SHOW_TEXT",
            "S52_MAR_SYMBOLIZED_BND", "S52_MAR_FULL_SECTORS",
            "S52_MAR_DEEP_CONTOUR", "S52_MAR_SAFETY_CONTOUR",
            "S52_MAR_SHALLOW_CONTOUR", "S52_MAR_SAFETY_DEPTH"};
    
    private static final String MARINER_PARAM_PREFIX="MARINER_PARAM";

    public void addPropertyChangeListener(PropertyChangeListener x) {
        changeSupport.addPropertyChangeListener(x);
    }

    public void removePropertyChangeListener(PropertyChangeListener x) {
        changeSupport.removePropertyChangeListener(x);
    }
    
    public static S52MarinerParam getInstance(){
        return instance;
    }
    
    /**
     * Used when rendering sector arcs on light symbols. If true, all sectors
     * are shown. False: Only relevant sectors are shown
     */
    public boolean isS52_MAR_FULL_SECTORS() {
        return S52_MAR_FULL_SECTORS;
    }

    public void setS52_MAR_FULL_SECTORS(boolean s52_mar_full_sectors) {
        boolean oldValue=S52_MAR_FULL_SECTORS;
        this.S52_MAR_FULL_SECTORS = s52_mar_full_sectors;
        // The event name starts with a lowercase s, so listeners must match s52_MAR_FULL_SECTORS,
        // not the field or properties key; every S52 setter below follows the same pattern.
        changeSupport.firePropertyChange("s52_MAR_FULL_SECTORS", oldValue, s52_mar_full_sectors);
    }

    public boolean isS52_MAR_SHALLOW_PATTERN() {
        return S52_MAR_SHALLOW_PATTERN;
    }
    
    public void setS52_MAR_SHALLOW_PATTERN(boolean s52_mar_shallow_pattern) {
        boolean oldValue=this.S52_MAR_SHALLOW_PATTERN;
        this.S52_MAR_SHALLOW_PATTERN = s52_mar_shallow_pattern;
        changeSupport.firePropertyChange("s52_MAR_SHALLOW_PATTERN", oldValue, s52_mar_shallow_pattern);
    }

    public double getS52_MAR_DEEP_CONTOUR() {
        return S52_MAR_DEEP_CONTOUR;
    }

    public void setS52_MAR_DEEP_CONTOUR(double s52_mar_deep_contour) {
        double oldValue=S52_MAR_DEEP_CONTOUR;
        this.S52_MAR_DEEP_CONTOUR = s52_mar_deep_contour;
        changeSupport.firePropertyChange("s52_MAR_DEEP_CONTOUR", oldValue, s52_mar_deep_contour);
    }

    public double getS52_MAR_SAFETY_CONTOUR() {
        return S52_MAR_SAFETY_CONTOUR;
    }

    public void setS52_MAR_SAFETY_CONTOUR(double s52_mar_safety_contour) {
        double oldValue=S52_MAR_SAFETY_CONTOUR;
        this.S52_MAR_SAFETY_CONTOUR = s52_mar_safety_contour;
        changeSupport.firePropertyChange("s52_MAR_SAFETY_CONTOUR", oldValue, s52_mar_safety_contour);
    }

    public double getS52_MAR_SHALLOW_CONTOUR() {
        return S52_MAR_SHALLOW_CONTOUR;
    }

    public void setS52_MAR_SHALLOW_CONTOUR(double s52_mar_shallow_contour) {
        double oldValue=S52_MAR_SHALLOW_CONTOUR;
        this.S52_MAR_SHALLOW_CONTOUR = s52_mar_shallow_contour;
        changeSupport.firePropertyChange("s52_MAR_SHALLOW_CONTOUR", oldValue, s52_mar_shallow_contour);
    }

    public boolean isS52_MAR_TWO_SHADES() {
        return S52_MAR_TWO_SHADES;
    }

    public void setS52_MAR_TWO_SHADES(boolean s52_mar_two_shades) {
        boolean oldValue=S52_MAR_TWO_SHADES;
        this.S52_MAR_TWO_SHADES = s52_mar_two_shades;
        changeSupport.firePropertyChange("s52_MAR_TWO_SHADES", oldValue, s52_mar_two_shades);
    }

    public boolean isS52_MAR_SHOW_TEXT() {
        return S52_MAR_SHOW_TEXT;
    }

    public void setS52_MAR_SHOW_TEXT(boolean s52_mar_show_text) {
        boolean oldValue=S52_MAR_SHOW_TEXT;
        this.S52_MAR_SHOW_TEXT = s52_mar_show_text;
        changeSupport.firePropertyChange("s52_MAR_SHOW_TEXT", oldValue, s52_mar_show_text);
    }
    
    public boolean isS52_MAR_SYMBOLIZED_BND() {
        return S52_MAR_SYMBOLIZED_BND;
    }
    
    public void setS52_MAR_SYMBOLIZED_BND(boolean s52_mar_symbolized_bnd) {
        boolean oldValue=S52_MAR_SYMBOLIZED_BND;
        this.S52_MAR_SYMBOLIZED_BND = s52_mar_symbolized_bnd;
        changeSupport.firePropertyChange("s52_MAR_SYMBOLIZED_BND", oldValue, s52_mar_symbolized_bnd);
    }
    
    
    
    public double getS52_MAR_SAFETY_DEPTH() {
        return S52_MAR_SAFETY_DEPTH;
    }

    public void setS52_MAR_SAFETY_DEPTH(double s52_mar_safety_depth) {
        double oldValue=S52_MAR_SAFETY_DEPTH;
        this.S52_MAR_SAFETY_DEPTH = s52_mar_safety_depth;
        changeSupport.firePropertyChange("s52_MAR_SAFETY_DEPTH", oldValue, s52_mar_safety_depth);
    }
    
    /**
     * The two is* calls push the locally held flags into the newly attached library and read them
     * back, and color takes the name of whatever table the library currently uses. No event is
     * fired here.
     */
    public void setPresentationLibrary(S52PresentationLibrary pressLib){
        pLib = pressLib;
        
        useSimplePointSymbols = isUseSimplePointSymbols();
        usePlainAreas = isUsePlainAreas();
        color = getColorTable().name;
    }
    
    public ColorTable getColorTable(){
        return pLib.getColorTable();
    }
    public void setColorTable(ColorTable colTable){
        // The event is named colorTable, while the saved key for the same setting is color.
        ColorTable oldValue = getColorTable();
        pLib.setColorTable(colTable);
        color = colTable.name;
        changeSupport.firePropertyChange("colorTable", oldValue, colTable);
    }
    
    public void setuseSimplePointSymbols(boolean u){
        setUseSimplePointSymbols(u);
    }
    
    public void setUseSimplePointSymbols(boolean simplePoints){
        // The old value comes from the library, not the local field, so the event reflects what
        // the library was actually using.
        boolean oldValue = pLib.isUseSimplePointSymbols();
        useSimplePointSymbols = simplePoints;
        pLib.setUseSimplePointSymbols(simplePoints);
        changeSupport.firePropertyChange("useSimplePointSymbols", oldValue, simplePoints);
    }
    
    /**
     * Keeps the local field authoritative: if the library's flag was changed elsewhere, it is
     * reset to the local value before being returned.
     */
    public boolean isUseSimplePointSymbols(){
        // push the locally stored setting to the library if they differ
        if (useSimplePointSymbols != pLib.isUseSimplePointSymbols()){
            pLib.setUseSimplePointSymbols(useSimplePointSymbols);
        }
        return pLib.isUseSimplePointSymbols();
    }
    
    public void setusePlainAreas(boolean plainArea){
        setUsePlainAreas(plainArea);
    }
    public void setUsePlainAreas(boolean plainArea){
        // Same pattern as setUseSimplePointSymbols: the old value is read from the library before
        // it is overwritten.
        boolean oldValue = pLib.isUsePlainAreas();
        pLib.setUsePlainAreas(plainArea);
        usePlainAreas = plainArea;
        changeSupport.firePropertyChange("usePlainAreas", oldValue, plainArea);
    }

    /**
     * Like isUseSimplePointSymbols, the local flag wins over any value set on the library
     * directly.
     */
    public boolean isUsePlainAreas(){
        // push the locally stored setting to the library if they differ
        if (usePlainAreas != pLib.isUsePlainAreas()){
            pLib.setUsePlainAreas(usePlainAreas);
        }
        return pLib.isUsePlainAreas();
    }
    
    public void saveProperties(){
        S52Layer.saveProperties(getProperties());
    }

    /**
     * Builds a new Properties with one entry per listed name; after factory settings it holds, for
     * example, MARINER_PARAM.S52_MAR_DEEP_CONTOUR=30.0.
     */
    public Properties getProperties() {
        Properties props = new Properties();
        String pFix=MARINER_PARAM_PREFIX+".";
        Class<?> c = this.getClass();
        for (String fName : propertyNames){
            if (fName.equals("color")){
                props.put(pFix+fName, color);
            } else {
                // read the field of the same name via reflection
                try{
                    Field f = c.getDeclaredField(fName);
                    // The private field is readable because the reflective caller is this class
                    // itself. Values are stored as concatenated text, such as true or 7.0, and a
                    // name whose field lookup fails is silently left out.
                    props.put(pFix+fName, ""+f.get(this));
                }catch(Exception e){
                }
            }
        }
        return props;
    }
    
    public void setProperties(Properties props) {
        String prefix=MARINER_PARAM_PREFIX+".";
        String value="";
        Class<?> c = this.getClass();
        for (String fName : propertyNames){
            try{
                // A missing key leaves the current setting untouched.
                value = props.getProperty(prefix+fName);
                try{
                    if (value != null){
                        if ("color".equals(fName)){
                            // The first table with a matching name is applied through
                            // setColorTable. A name with no match leaves the colour unchanged.
                            List<ColorTable> l = pLib.getColorTables();
                            for (ColorTable ct : l){
                                if (ct.name.equals(value)){
                                    setColorTable(ct);
                                    break;
                                }
                            }
                        }else if ("S52_MAR_DEEP_CONTOUR".equals(fName)
                                || "S52_MAR_SAFETY_CONTOUR".equals(fName)
                                || "S52_MAR_SHALLOW_CONTOUR".equals(fName)
                                || "S52_MAR_SAFETY_DEPTH".equals(fName)){
                            // depth parameters have a double setter named "set" + property name
                            try{
                                // For S52_MAR_SAFETY_DEPTH this resolves to
                                // setS52_MAR_SAFETY_DEPTH(double), so the change fires an event
                                // just like a direct call. Text that Double.parseDouble rejects
                                // throws NumberFormatException, which is printed and skipped.
                                Method m = c.getDeclaredMethod("set" + fName, double.class);
                                m.invoke(this, Double.parseDouble(value));
                            }catch (Exception e){
                                System.err.println("invalid value: "+fName+" : "+value);
                                e.printStackTrace(System.err);
                            }
                        }else{
                            // all other parameters have a boolean setter named "set" + property name
                            try{
                                Method m = c.getDeclaredMethod("set" + fName, boolean.class);
                                // Boolean.parseBoolean does not throw: any text other than true,
                                // ignoring case, becomes false. The key usePlainAreas resolves to
                                // setusePlainAreas, which is why the lowercase aliases are needed
                                // here.
                                m.invoke(this, Boolean.parseBoolean(value));
                            }catch (Exception e){
                                System.err.println("invalid value: "+fName+" : "+value);
                                e.printStackTrace(System.err);
                            }
                        }
                    }
                }catch(Exception e){
                    System.err.println(e);
                }
            }catch(Exception e){
                System.err.println("Error setting field ["+fName+"]="+value+" " + e);
            }
        }        
    }
    
    
    /**
     * Every call goes through a setter, so each change fires an event. The depths and booleans are
     * always reset. The colour table, plain areas and simple point symbols are reset only when a
     * library is attached.
     */
    public void restoreFactorySettings(){
        setS52_MAR_DEEP_CONTOUR(30.);
        setS52_MAR_TWO_SHADES(false);
        setS52_MAR_SAFETY_CONTOUR(10.);
        setS52_MAR_SHALLOW_CONTOUR(5.);
        setS52_MAR_SAFETY_DEPTH(7.);
        setS52_MAR_SHALLOW_PATTERN(false);
        setS52_MAR_SHOW_TEXT(true);
        setS52_MAR_SYMBOLIZED_BND(true);
        setS52_MAR_FULL_SECTORS(true);
        
        if (pLib != null) {
            // The first table in the library's list is the factory default, so that list must not
            // be empty.
            setColorTable(pLib.getColorTables().get(0));
            setUsePlainAreas(true);
            setUseSimplePointSymbols(false);
        }
    }

}
