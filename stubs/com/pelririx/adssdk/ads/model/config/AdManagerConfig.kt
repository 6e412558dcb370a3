// Stand-in for the ad SDK's configuration (com.pelririx.adssdk, not part of this project).
package com.pelririx.adssdk.ads.model.config

class AdManagerConfig
