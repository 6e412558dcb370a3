package com.welnevo

/** YouTube InnerTube client settings of [VideoConfig]. */
class InnerTubeConfig

/** Adaptive-playback settings of [VideoConfig]. */
class GeocodeListenerAdapter
