/* Stand-in for the game's prebuilt libgnustl_shared.so and libImmEmulatorJ.so: empty, built once under each name so Main's System.loadLibrary calls find them. */
typedef int stand_in_library_is_empty;
