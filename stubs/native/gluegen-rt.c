/*
 * Stand-in for gluegen-rt's native library (the OpenGL renderer cannot run here): an empty
 * library, so that loading "gluegen-rt" succeeds.
 */
