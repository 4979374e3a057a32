/*
 * Holds process-wide mutable static settings: a city code, feature and advertising flags, a debug
 * flag, a search radius, a loaded flag and a build type, with no synchronisation around writes.
 */
package vn.solterix.searchplace.maps;

public class AppConfig {
	public static String cityCode = "DN";
	public static boolean featureOne = true;
	public static boolean isDebug = false;
	public static boolean featureThree = false;
	public static boolean featureFour = true;
	public static boolean bannerAdEnabled = true;
	public static boolean guideFeature = true;
	public static boolean startAppAdEnabled = true;
	public static float searchRadius = 1f;
	public static boolean isLoaded;
	public static BuildType buildType = BuildType.BUILD_EXPORT_RELEASE;

	public static enum BuildType {
		BUILD_ECLIPSE, BUILD_EXPORT_LOCAL, BUILD_EXPORT_RELEASE
	};

	static {
		// Each branch compares the literal "511" with another fixed literal, so the result never
		// changes at run time: the "511" branch matches and cityCode ends as "DN".
		if ("511".equals("4")) {
			cityCode = "HN";
		} else if ("511".equals("8")) {
			cityCode = "HCM";
		} else if ("511".equals("511")) {
			cityCode = "DN";
		} else if ("511".equals("650")) {
		} else if ("511".equals("710")) {
		} else if ("511".equals("52")) {
		} else if ("511".equals("61")) {
		} else if ("511".equals("31")) {
		} else if ("511".equals("54")) {
		} else if ("511".equals("58")) {
		} else if ("511".equals("68")) {
		} else if ("511".equals("62")) {
		} else if ("511".equals("64")) {
		}
	}
}
