package com.briroro.jchirp.GUI;

/** Version information for JChirp. */
public abstract class Version {
    /** Define to the address where bug reports for this package should be
     *  sent.
     */
    public static final String PACKAGE_BUGREPORT = "bugreports@project.example";

    /** Define to the full name of this package.
     */
    public static final String PACKAGE_NAME = "JChirp";

    /** Define to the full name and version of this package.
     */
    public static final String PACKAGE_STRING = PACKAGE_NAME + " " + Version.PACKAGE_VERSION;

    /** Define to the version of this package.
     */
    public static final String PACKAGE_VERSION = "0.0";

    /**
     * Prints the name with version, then where bug reports go.
     */
    public static void main(String[] args) {
	// PACKAGE_STRING is a compile-time constant, so it already includes PACKAGE_VERSION even
	// though that is declared later.
	System.out.println(PACKAGE_STRING);
	System.out.println("Bug reports to "+PACKAGE_BUGREPORT);
    }
}
