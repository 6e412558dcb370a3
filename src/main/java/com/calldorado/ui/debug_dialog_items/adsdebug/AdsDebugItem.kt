/*
 * Defines the closed set of item kinds a list can hold; each class carries a single string,
 * boolean or type value, and three data-less singleton objects complete the set.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug

/**
 * Sealed, so a when expression over these items can name every case and needs no else branch.
 */
public sealed interface AdsDebugItem {
    /**
     * These are plain classes, not data classes, so two items holding equal values are unequal and
     * print without their fields.
     */
    class TypeItem(val type: AdLoadingType) : AdsDebugItem
    class TypeValueItem(val keyValue: String) : AdsDebugItem
    /**
     * An object is a single instance, so every separator, loading or empty row is the same
     * reference.
     */
    object SeparatorItem : AdsDebugItem
    object LoadingItem : AdsDebugItem
    class KeyItem(val keyValue: String) : AdsDebugItem
    class ValueItem(val keyValue: String) : AdsDebugItem
    class SetBackFillDelay(val value: String) : AdsDebugItem
    class TitleItem(val value: String) : AdsDebugItem
    class LabelItem(val keyValue: String) : AdsDebugItem
    class HintItem(val keyValue: String) : AdsDebugItem
    class DescriptionItem(val value: String) : AdsDebugItem
    class PreloadItem(val shouldPreload: Boolean) : AdsDebugItem
    class ActionItem(val value: String) : AdsDebugItem
    class TypeSelectorItem(val typeValue: AdType) : AdsDebugItem
    object EmptyItem : AdsDebugItem
    class TypeToggleItem(val typeValue: AdType) : AdsDebugItem
    class FillItem(val shouldFill: Boolean) : AdsDebugItem
    class FillToggleItem(val shouldFill: Boolean) : AdsDebugItem
    class FillSwitchItem(val shouldFill: Boolean) : AdsDebugItem
    class FillOptionItem(val shouldFill: Boolean) : AdsDebugItem
    class FillFlagItem(val shouldFill: Boolean) : AdsDebugItem
}
