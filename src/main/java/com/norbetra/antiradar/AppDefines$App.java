package com.norbetra.antiradar;

public class AppDefines$App {
	/**
	 * File names only, not paths. The temporary download name differs from the map image name, so
	 * the two files never share a path.
	 */
	public static final String VESTIGO_PACKAGE_NAME                     = "package.vpk";
	public static final String VESTIGO_MAP_IMAGE_NAME                   = "map.dat";
	public static final String VESTIGO_MAP_IMAGE_TEMP_NAME              = "download.dat";

	public static final String ASSETS_LIST_FILENAME                     = "maplst.txt";
	public static final String ASSETS_LIST_FILENAME_TEMP                = "maplst_temp.txt";
	public static final String ASSETS_LIST_FILENAME_UTRUCK              = "maplst_utruck.txt";

	/**
	 * Versions are kept as separate major and minor ints. For example, data version 5.4 is major 5
	 * with minor 4.
	 */
	public static final int DATA_MAJOR_VERSION                          = 5;
	public static final int DATA_MINOR_VERSION                          = 4;

    public static final int MAP_DATA_FORMAT_MAJOR_VERSION               = 5;
	public static final int MAP_DATA_FORMAT_MINOR_VERSION               = 0;

    public static final int VOICE_DATA_FORMAT_MAJOR_VERSION             = 7;
    public static final int VOICE_DATA_FORMAT_MINOR_VERSION             = 0;

    public static final String HOST_ENV                                 = "prod";

    /**
     * Host bases have no trailing slash, so callers add the separator before any path.
     */
    public static final String HOST_ADDRESS_ONE                         = "http://radarapp.example/ftp";
    public static final String HOST_ADDRESS_TWO                         = "http://radarapp-mirror.example";
    public static final String HOST_ADDRESS_THREE                       = "http://devstudio.example";
    public static final String HOST_ADDRESS_FOUR                        = "http://radarapp-web.example";
}
