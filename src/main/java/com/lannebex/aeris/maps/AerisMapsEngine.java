/*
 * Loads map display settings once from Android resources into a process-wide singleton and hands
 * them out through getters. getInstance creates the instance under a class lock and calls
 * initConfig. initConfig reads animation timing, tile opacity and display flags, then builds one
 * style holder for each storm cell, warning, convective outlook, drought, fire outlook and cyclone
 * cone category. Each holder resolves its colors, and for cells its flags, by names built from a
 * category prefix and a phenomenon string. Callers can override marker drawables per marker type,
 * and map option permissions can be set here or taken from the shared AerisEngine.
 */
package com.lannebex.aeris.maps;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

import com.lannebex.aeris.communication.AerisEngine;
import com.lannebex.aeris.maps.markers.AerisMarkerType;
import com.lannebex.aeris.model.AerisPermissions;

import java.util.HashMap;
import java.util.Map;

/**
 * Aeris Maps API configuration engine
 */

public class AerisMapsEngine {

	private static final String TAG = AerisMapsEngine.class.getSimpleName();
	private static AerisMapsEngine inst;

	/**
	 * Static, so once any initConfig call finishes it stays true for the process; a later
	 * initConfig on any instance, even one created with new, then loads nothing.
	 */
	public static boolean initialized;

	/**
	 * Phenomenon strings are spliced into resource names and also compared in the holder
	 * constructors to pick a stroke-width dimension. Several values share the same text, such as
	 * "moderate" for convective outlook and drought, and "general" for outlook, cell and cone;
	 * they stay distinct only because each holder adds its own prefix.
	 */
	private final static String CONVO_GENERAL = "general";
	private final static String CONVO_MARGINAL = "marginal";
	private final static String CONVO_SLIGHT = "slight";
	private final static String CONVO_ENHANCED = "enhanced";
	private final static String CONVO_MODERATE = "moderate";
	private final static String CONVO_HIGH = "high";

	private final static String DROUGHT_ABNORMAL = "abnormal";
	private final static String DROUGHT_MODERATE = "moderate";
	private final static String DROUGHT_SEVERE = "severe";
	private final static String DROUGHT_EXTREME = "extreme";
	private final static String DROUGHT_EXCEPTIONAL = "exceptional";

	private final static String FIRE_OUTLOOK_ELEVATED = "elevated";
	private final static String FIRE_OUTLOOK_CRITICAL = "critical";
	private final static String FIRE_OUTLOOK_EXTREME = "extreme";

	private final static String STORMCELL_HAIL = "hail";
	private final static String STORMCELL_TORNADIC = "tornadic";
	private final static String STORMCELL_ROTATING = "rotating";
	private final static String STORMCELL_GENERAL = "general";

	private final static String TROPICAL_CYCLONE_ERROR_CONE_GENERAL = "general";

	private final static String WARNING_TORNADO = "tornado";
	private final static String WARNING_THUNDERSTORM = "thunderstorm";
	private final static String WARNING_FLOOD = "flood";

	/**
	 * These flags and the opacity are set only inside initConfig; before that they keep Java
	 * defaults of false and 0.
	 */
	private float defaultTileOpacity;
	private boolean showForecastLine;
	private boolean showForecastCone;
	private boolean showMarkerAnnotation;

	/**
	 * Display settings for one storm cell kind: whether its cone and line are drawn, plus their
	 * colors as resolved ARGB ints. It is a non-static inner class, so it can only be created with
	 * an enclosing engine instance.
	 */
	public class CellInfo {
		public final boolean showCone;
		public final boolean showLine;
		public final int coneLineColor;
		public final int coneFillColor;
		public final int lineColor;

		public CellInfo(boolean showCone, boolean showLine, int coneLineColor,
						int coneFillColor, int lineColor) {
			this.showCone = showCone;
			this.showLine = showLine;
			this.coneLineColor = coneLineColor;
			this.coneFillColor = coneFillColor;
			this.lineColor = lineColor;
		}

		/**
		 * Names are built from the phenomenon, so "hail" looks up bool "aerismaps_hail_show_cone"
		 * and color "aerismaps_hail_line_color". getIdentifier returns 0 for an unknown name, and
		 * getBoolean or getColor then throw Resources.NotFoundException. Every such name must
		 * therefore exist in the package given by context.getPackageName().
		 */
		public CellInfo(Context context, String phenonmena) {
			Resources res = context.getResources();
			String pkg = context.getPackageName();
			String boolDef = "aerismaps_" + phenonmena + "_show_cone";
			int sc = res.getIdentifier(boolDef, "bool", pkg);
			showCone = res.getBoolean(sc);
			boolDef = "aerismaps_" + phenonmena + "_show_line";
			int sl = res.getIdentifier(boolDef, "bool", pkg);
			showLine = res.getBoolean(sl);

			int coneLineDef = res.getIdentifier("aerismaps_" + phenonmena
					+ "_cone_line_color", "color", pkg);
			// A null theme resolves the color without applying any theme attributes.
			coneLineColor = ResourcesCompat.getColor(context.getResources(),
					coneLineDef, null);

			int coneFillDef = res.getIdentifier("aerismaps_" + phenonmena
					+ "_cone_fill_color", "color", pkg);
			coneFillColor = ResourcesCompat.getColor(context.getResources(),
					coneFillDef, null);

			int lineDef = res.getIdentifier("aerismaps_" + phenonmena
					+ "_line_color", "color", pkg);
			lineColor = ResourcesCompat.getColor(context.getResources(), lineDef, null);

		}

	}

	/**
	 * Fill and line colors and stroke width for one warning type. Colors follow the pattern
	 * aerismaps_warnings_<phenomenon>_<suffix>, so "tornado" resolves
	 * aerismaps_warnings_tornado_fill_color and aerismaps_warnings_tornado_line_color.
	 */
	public class WarningInfo {
		public final int fillColor;
		public final int lineColor;
		public final float strokeWidth;

		public WarningInfo(Context context, String phenonmena) {
			Resources res = context.getResources();
			String pkg = context.getPackageName();

			int fillColorDef = res.getIdentifier(String.format(
					"aerismaps_warnings_%s_%s", phenonmena, "fill_color"),
					"color", pkg);
			fillColor = ResourcesCompat.getColor(context.getResources(),
					fillColorDef, null);

			int lineColorDef = res.getIdentifier(String.format(
					"aerismaps_warnings_%s_%s", phenonmena, "line_color"),
					"color", pkg);
			lineColor = ResourcesCompat.getColor(context.getResources(),
					lineColorDef, null);

			// Stroke widths come from compiled R.dimen ids picked by matching the phenomenon, not
			// from built names. getValue with resolveRefs true follows resource references to the
			// final value. A phenomenon that matches no branch leaves this TypedValue untouched;
			// its data is 0, so the width becomes 0.0.
			TypedValue lineWidth = new TypedValue();

			if (phenonmena.equals(WARNING_FLOOD)) {
				int strokeWidthRes = R.dimen.aerismaps_warnings_flood_line_width;
				res.getValue(strokeWidthRes, lineWidth, true);
			} else if (phenonmena.equals(WARNING_THUNDERSTORM)) {
				int strokeWidthRes = R.dimen.aerismaps_warnings_thunderstorm_line_width;
				res.getValue(strokeWidthRes, lineWidth, true);
			} else if (phenonmena.equals(WARNING_TORNADO)) {
				int strokeWidthRes = R.dimen.aerismaps_warnings_tornado_line_width;
				res.getValue(strokeWidthRes, lineWidth, true);
			}

			// getFloat reinterprets the raw data bits as a float, so the result is only meaningful
			// when the dimension resource is stored as a float-typed value.
			strokeWidth = lineWidth.getFloat();
		}

	}
	/**
	 * Style for one convective outlook level, with colors from aerismaps_convo_<level>_fill_color
	 * and _line_color. The colors are non-final, so any holder of this object can change them
	 * after construction; the stroke width is fixed.
	 */
	public class ConvectiveOutlookInfo {
		public int fillColor;
		public int lineColor;
		public final float strokeWidth;

		public ConvectiveOutlookInfo(Context context, String phenonmena) {
			Resources res = context.getResources();
			String pkg = context.getPackageName();

			int fillColorDef = res.getIdentifier("aerismaps_convo_"
					+ phenonmena + "_fill_color", "color", pkg);
			fillColor = ResourcesCompat.getColor(context.getResources(),
					fillColorDef, null);

			int lineDef = res.getIdentifier("aerismaps_convo_"
					+ phenonmena + "_line_color", "color", pkg);
			lineColor = ResourcesCompat.getColor(context.getResources(), lineDef, null);

			TypedValue lineWidth = new TypedValue();

			// Six levels map to six dimension ids. For example, "enhanced" selects
			// aerismaps_convo_enhanced_line_width, and any other string keeps the 0.0 width.
			if (phenonmena.equals(CONVO_GENERAL)) {
				int strokeWidthRes = R.dimen.aerismaps_convo_general_line_width;
				res.getValue(strokeWidthRes, lineWidth, true);
			} else if (phenonmena.equals(CONVO_MARGINAL)) {
				int strokeWidthRes = R.dimen.aerismaps_convo_marginal_line_width;
				res.getValue(strokeWidthRes, lineWidth, true);
			} else if (phenonmena.equals(CONVO_SLIGHT)) {
				int strokeWidthRes = R.dimen.aerismaps_convo_slight_line_width;
				res.getValue(strokeWidthRes, lineWidth, true);
			} else if (phenonmena.equals(CONVO_ENHANCED)) {
				int strokeWidthRes = R.dimen.aerismaps_convo_enhanced_line_width;
				res.getValue(strokeWidthRes, lineWidth, true);
			} else if (phenonmena.equals(CONVO_MODERATE)) {
				int strokeWidthRes = R.dimen.aerismaps_convo_moderate_line_width;
				res.getValue(strokeWidthRes, lineWidth, true);
			} else if (phenonmena.equals(CONVO_HIGH)) {
				int strokeWidthRes= R.dimen.aerismaps_convo_high_line_width;
				res.getValue(strokeWidthRes, lineWidth, true);
			}

			strokeWidth = lineWidth.getFloat();
		}

	}

	/**
	 * Style for one drought category, with colors resolved from
	 * aerismaps_drought_<category>_fill_color and _line_color. The stroke width is chosen from one
	 * of five dimension ids.
	 */
	public class DroughtMonitorInfo {
		public int fillColor;
		public int lineColor;
		public final float strokeWidth;

		public DroughtMonitorInfo(Context context, String phenonmena) {
			Resources res = context.getResources();
			String pkg = context.getPackageName();

			int fillColorDef = res.getIdentifier("aerismaps_drought_"
					+ phenonmena + "_fill_color", "color", pkg);
			fillColor = ResourcesCompat.getColor(context.getResources(),
					fillColorDef, null);

			int lineDef = res.getIdentifier("aerismaps_drought_"
					+ phenonmena + "_line_color", "color", pkg);
			lineColor = ResourcesCompat.getColor(context.getResources(), lineDef, null);

			TypedValue lineWidth = new TypedValue();

			if (phenonmena.equals(DROUGHT_ABNORMAL)) {
				int strokeWidthRes = R.dimen.aerismaps_drought_abnormal_line_width;
				res.getValue(strokeWidthRes, lineWidth, true);
			} else if (phenonmena.equals(DROUGHT_MODERATE)) {
				int strokeWidthRes = R.dimen.aerismaps_drought_moderate_line_width;
				res.getValue(strokeWidthRes, lineWidth, true);
			} else if (phenonmena.equals(DROUGHT_SEVERE)) {
				int strokeWidthRes = R.dimen.aerismaps_drought_severe_line_width;
				res.getValue(strokeWidthRes, lineWidth, true);
			} else if (phenonmena.equals(DROUGHT_EXTREME)) {
				int strokeWidthRes = R.dimen.aerismaps_drought_extreme_line_width;
				res.getValue(strokeWidthRes, lineWidth, true);
			} else if (phenonmena.equals(DROUGHT_EXCEPTIONAL) || phenonmena.equals(DROUGHT_EXCEPTIONAL)) {
				int strokeWidthRes= R.dimen.aerismaps_drought_exceptional_line_width;
				res.getValue(strokeWidthRes, lineWidth, true);
			}

			strokeWidth = lineWidth.getFloat();
		}

	}

	/**
	 * Style for one fire outlook level, with colors from aerismaps_fire_outlook_<level>_*. The
	 * width comes from the elevated, critical or extreme dimension.
	 */
	public class FireOutlookInfo {
		public int fillColor;
		public int lineColor;
		public final float strokeWidth;

		public FireOutlookInfo(Context context, String phenonmena) {
			Resources res = context.getResources();
			String pkg = context.getPackageName();

			int fillColorDef = res.getIdentifier("aerismaps_fire_outlook_"
					+ phenonmena + "_fill_color", "color", pkg);
			fillColor = ResourcesCompat.getColor(context.getResources(),
					fillColorDef, null);

			int lineDef = res.getIdentifier("aerismaps_fire_outlook_"
					+ phenonmena + "_line_color", "color", pkg);
			lineColor = ResourcesCompat.getColor(context.getResources(), lineDef, null);

			TypedValue lineWidth = new TypedValue();

			if (phenonmena.equals(FIRE_OUTLOOK_ELEVATED)) {
				int strokeWidthRes = R.dimen.aerismaps_fire_outlook_elevated_line_width;
				res.getValue(strokeWidthRes, lineWidth, true);
			} else if (phenonmena.equals(FIRE_OUTLOOK_CRITICAL)) {
				int strokeWidthRes= R.dimen.aerismaps_fire_outlook_critical_line_width;
				res.getValue(strokeWidthRes, lineWidth, true);
			} else if (phenonmena.equals(FIRE_OUTLOOK_EXTREME)) {
				int strokeWidthRes = R.dimen.aerismaps_fire_outlook_extreme_line_width;
				res.getValue(strokeWidthRes, lineWidth, true);
			}

			strokeWidth = lineWidth.getFloat();
		}

	}

	/**
	 * Style for the tropical cyclone error cone, with colors from
	 * aerismaps_trop_error_cone_<name>_*. Only "general" has a width dimension; any other name
	 * gets 0.0.
	 */
	public class TropicalCycloneErrorConeInfo {
		public int fillColor;
		public int lineColor;
		public final float strokeWidth;

		public TropicalCycloneErrorConeInfo(Context context, String phenonmena) {
			Resources res = context.getResources();
			String pkg = context.getPackageName();

			int fillColorDef = res.getIdentifier("aerismaps_trop_error_cone_"
					+ phenonmena + "_fill_color", "color", pkg);
			fillColor = ResourcesCompat.getColor(context.getResources(),
					fillColorDef, null);

			int lineDef = res.getIdentifier("aerismaps_trop_error_cone_"
					+ phenonmena + "_line_color", "color", pkg);
			lineColor = ResourcesCompat.getColor(context.getResources(), lineDef, null);

			TypedValue lineWidth = new TypedValue();

			if (phenonmena.equals(TROPICAL_CYCLONE_ERROR_CONE_GENERAL)) {
				int strokeWidthRes = R.dimen.aerismaps_trop_error_cone_general_line_width;
				res.getValue(strokeWidthRes, lineWidth, true);
			} 

			strokeWidth = lineWidth.getFloat();
		}

	}
	/**
	 * Maps a marker type's enum constant name to an overriding drawable resource id. It stays null
	 * until the first initMarkerDrawable call.
	 */
	private Map<String ,  Integer> pointMarkerMap;
	private AerisMapsDefaultPointParameters pointParameters;

	/**
	 * The animation and camera timing values below are read from integer and dimension resources
	 * in initConfig and are never changed afterward.
	 */
	private int animationTilesToLoad;
	public int getAnimationTilesToLoad() {
		return animationTilesToLoad;
	}

	private float maxAnimationSpeed;
	public float getMaxAnimationSpeed() {
		return maxAnimationSpeed;
	}

	private float minAnimationSpeed;
	public float getMinAnimationSpeed() {
		return minAnimationSpeed;
	}

	private float defaultAnimationSpeed;
	public float getDefaultAnimationSpeed() {
		return defaultAnimationSpeed;
	}

	private int cameraChangeMillis;
	public int getCameraChangeMillis() {
		return cameraChangeMillis;
	}

	private int endFrameTimeMillis;
	public int getEndFrameTimeMillis() {
		return endFrameTimeMillis;
	}

	/**
	 * Each storm cell, warning, outlook, drought, fire and cone getter returns null until
	 * initConfig has built its holder.
	 */
	private CellInfo hail;
	public CellInfo getHailInfo() {
		return hail;
	}

	private CellInfo tornadic;
	public CellInfo getTornadicInfo() {
		return tornadic;
	}

	private CellInfo rotating;
	public CellInfo getRotatingInfo() {
		return rotating;
	}

	private CellInfo general;
	public CellInfo getGeneralInfo() {
		return general;
	}

	private WarningInfo tornado;
	public WarningInfo getTornadoWarningInfo() {
		return tornado;
	}

	private WarningInfo svrThunderstorm;
	public WarningInfo getSvrThunderstormWarningInfo() {
		return svrThunderstorm;
	}

	private WarningInfo flood;
	public WarningInfo getFloodWarningInfo() {
		return flood;
	}

	private ConvectiveOutlookInfo convo_general;
	public ConvectiveOutlookInfo getConvectiveOutlookGeneral() {
		return convo_general;
	}

	private ConvectiveOutlookInfo convo_marginal;
	public ConvectiveOutlookInfo getConvectiveOutlookMarginal() {
		return convo_marginal;
	}

	private ConvectiveOutlookInfo convo_slight;
	public ConvectiveOutlookInfo getConvectiveOutlookSlight() {
		return convo_slight;
	}

	private ConvectiveOutlookInfo convo_enhanced;
	public ConvectiveOutlookInfo getConvectiveOutlookEnhanced() {
		return convo_enhanced;
	}

	private ConvectiveOutlookInfo convo_moderate;
	public ConvectiveOutlookInfo getConvectiveOutlookModerate() {
		return convo_moderate;
	}

	private ConvectiveOutlookInfo convo_high;
	public ConvectiveOutlookInfo getConvectiveOutlookHigh() {
		return convo_high;
	}

	private DroughtMonitorInfo drought_abnormal;
	public DroughtMonitorInfo getDroughtMonitorAbnormal() {
		return drought_abnormal;
	}

	private DroughtMonitorInfo drought_moderate;
	public DroughtMonitorInfo getDroughtMonitorModerate() {
		return drought_moderate;
	}

	private DroughtMonitorInfo drought_severe;
	public DroughtMonitorInfo getDroughtMonitorSevere() {
		return drought_severe;
	}

	private DroughtMonitorInfo drought_extreme;
	public DroughtMonitorInfo getDroughtMonitorExtreme() {
		return drought_extreme;
	}

	private DroughtMonitorInfo drought_exceptional;
	public DroughtMonitorInfo getDroughtMonitorExceptional() {
		return drought_exceptional;
	}

	private FireOutlookInfo fire_outlook_elevated;
	public FireOutlookInfo getFireOutlookElevated() {
		return fire_outlook_elevated;
	}

	private FireOutlookInfo fire_outlook_critical;

	public FireOutlookInfo getFireOutlookCritical() {
		return fire_outlook_critical;
	}

	private FireOutlookInfo fire_outlook_extreme;
	public FireOutlookInfo getFireOutlookExtreme() {
		return fire_outlook_extreme;
	}

	private TropicalCycloneErrorConeInfo tropical_cyclone_error_cone_general;
	public TropicalCycloneErrorConeInfo getTropicalCycloneErrorConeGeneral() {
		return tropical_cyclone_error_cone_general;
	}


	/**
	 * While null, getAerisMapOptionsPermissions defers to the global AerisEngine permissions.
	 */
	private AerisPermissions mapOptionsPermissions;

	/**
	 * Acquire AerisMaps API singleton instance
	 * 
	 * @param context
	 *            used to load the configuration on first use
	 * @return initialized AerisMapsEngine instance
	 */
	public static AerisMapsEngine getInstance(Context context) {
		// Locking on the class means two threads racing on the first call create only one
		// instance. initConfig completes before any thread receives the instance. The context is
		// used only on that first call; later calls ignore it.
		synchronized (AerisMapsEngine.class) {
			if (null == AerisMapsEngine.inst) {
				inst = new AerisMapsEngine();
				inst.initConfig(context);
			}
			return inst;
		}
	}

	/**
	 * Get Aeris engine permissions that apply to the AerisMapOptions class.
	 * 
	 * @return AerisPermissions
	 */
	public AerisPermissions getAerisMapOptionsPermissions() {
		// Permissions set through the protected setter take precedence; otherwise each call asks
		// AerisEngine's singleton again, so the fallback follows whatever that engine currently
		// holds.
		if (null != mapOptionsPermissions) {
			return mapOptionsPermissions;
		} else {
			return AerisEngine.getInstance().getPermissions();
		}
	}

	/**
	 * Passing null restores the fallback to AerisEngine's permissions.
	 */
	protected void setAerisMapOptionsPermissions(
			AerisPermissions mapOptionsPermissions) {
		this.mapOptionsPermissions = mapOptionsPermissions;
	}

	/**
	 * Returns the id stored by initMarkerDrawable for this type, or else the type's own icon. For
	 * example, after initMarkerDrawable(t, 42), this returns 42 for t, while any other type still
	 * gets its getIcon() value.
	 */
	public int getDrawableForMarker(AerisMarkerType type) {
		int defaultMarker = type.getIcon();
		if (pointMarkerMap == null)
			return defaultMarker;
		if (pointMarkerMap.get(type.name()) == null) {
			return defaultMarker;
		}
		// Only reached when the map holds a non-null Integer for this name, so auto-unboxing here
		// cannot meet null.
		return pointMarkerMap.get(type.name());
	}

	/**
	 * Reads a resource as a raw float through TypedValue, resolving references first. It is used
	 * for dimensions stored as float values, such as the speeds and opacity.
	 */
	private float getFloatFromResources(Resources resources, int id) {
		TypedValue tVal = new TypedValue();
		resources.getValue(id, tVal, true);
		return tVal.getFloat();
	}
	/**
	 * Every resource read below must exist or Resources throws, and the flag is set only on the
	 * last line. An exception partway through therefore leaves initialized false, so a later call
	 * reads everything again.
	 */
	public void initConfig(Context context) {		
		if (!initialized) {
			Resources res = context.getResources();

			// Timing values: the number of tiles to load for animation, the speed range and
			// default, the camera change delay, and the extra time added on the end frame.
			animationTilesToLoad = res.getInteger(R.integer.aerismaps_animation_tiles_to_load);
			maxAnimationSpeed = getFloatFromResources(res, R.dimen.aerismaps_animation_max_speed);
			minAnimationSpeed = getFloatFromResources(res, R.dimen.aerismaps_animation_min_speed);
			cameraChangeMillis = res.getInteger(R.integer.aerismaps_camera_change_millis);
			defaultAnimationSpeed = getFloatFromResources(res, R.dimen.aerismaps_animation_default_speed);
			endFrameTimeMillis = res.getInteger(R.integer.aerismaps_animation_end_frame_additional_time);

			defaultTileOpacity = getFloatFromResources(res, R.dimen.aerismaps_tile_default_opacity);

			showForecastLine = res.getBoolean(R.bool.aerismaps_show_forecast_line);
			showForecastCone = res.getBoolean(R.bool.aerismaps_show_forecast_cone);
			showMarkerAnnotation = res.getBoolean(R.bool.aerismaps_show_marker_annotation);
			// Default point parameters are built from the same context and returned unchanged by
			// getDefaultPointParameters.
			pointParameters = new AerisMapsDefaultPointParameters(context);

			// Holders are inner classes created with this engine as their enclosing instance. Each
			// constructor resolves its resources immediately, so a missing name fails here rather
			// than at draw time.
			hail = new CellInfo(context, STORMCELL_HAIL);
			tornadic = new CellInfo(context, STORMCELL_TORNADIC);
			rotating = new CellInfo(context, STORMCELL_ROTATING);
			general = new CellInfo(context, STORMCELL_GENERAL);

			tornado = new WarningInfo(context, WARNING_TORNADO);
			svrThunderstorm = new WarningInfo(context, WARNING_THUNDERSTORM);
			flood = new WarningInfo(context, WARNING_FLOOD);

			convo_general = new ConvectiveOutlookInfo(context, CONVO_GENERAL);
			convo_marginal = new ConvectiveOutlookInfo(context, CONVO_MARGINAL);
			convo_slight = new ConvectiveOutlookInfo(context, CONVO_SLIGHT);
			convo_enhanced = new ConvectiveOutlookInfo(context, CONVO_ENHANCED);
			convo_moderate = new ConvectiveOutlookInfo(context, CONVO_MODERATE);
			convo_high = new ConvectiveOutlookInfo(context, CONVO_HIGH);

			drought_abnormal = new DroughtMonitorInfo(context, DROUGHT_ABNORMAL);
			drought_moderate = new DroughtMonitorInfo(context, DROUGHT_MODERATE);
			drought_severe = new DroughtMonitorInfo(context, DROUGHT_SEVERE);
			drought_extreme = new DroughtMonitorInfo(context, DROUGHT_EXTREME);
			drought_exceptional = new DroughtMonitorInfo(context, DROUGHT_EXCEPTIONAL);

			fire_outlook_elevated = new FireOutlookInfo(context, FIRE_OUTLOOK_ELEVATED);
			fire_outlook_critical = new FireOutlookInfo(context, FIRE_OUTLOOK_CRITICAL);
			fire_outlook_extreme = new FireOutlookInfo(context, FIRE_OUTLOOK_EXTREME);

			tropical_cyclone_error_cone_general = new TropicalCycloneErrorConeInfo(context, TROPICAL_CYCLONE_ERROR_CONE_GENERAL);

            // Set only after every holder has been built, which marks configuration as loaded for
            // the whole process.
            initialized = true;
        }
    }

	/**
	 * These getters return values captured at initConfig, or their defaults if it has not run.
	 */
	public boolean isForecastConeShown() {
		return showForecastCone;
	}

	public boolean isForecastLineShown() {
		return showForecastLine;
	}

	public boolean isMarkerAnnotationShown() {
		return showMarkerAnnotation;
	}

	public float getDefaultTileOpacity() {
		return defaultTileOpacity;
	}

	public AerisMapsDefaultPointParameters getDefaultPointParameters() {
		return pointParameters;
	}

	/**
	 * Creates the map lazily on first use. Keys are enum constant names, so a second call for the
	 * same type replaces the earlier id.
	 */
	public void initMarkerDrawable(AerisMarkerType type, int drawableId) {
		if (pointMarkerMap == null)
			pointMarkerMap = new HashMap<String, Integer>();

		pointMarkerMap.put(type.name(), drawableId);
	}

}
