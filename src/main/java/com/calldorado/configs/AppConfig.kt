package com.calldorado.configs

/** The SDK's app-wide settings; the ad repository is handed them. */
class AppConfig
