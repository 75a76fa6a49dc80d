/*
 * Pairs attribute-id arrays with int constants that give each attribute's slot in its array, for
 * reading a TypedArray obtained with one of these arrays. Each group is an array followed by
 * constants numbered from 0 in the array's own order, so ActionsContentView_fling_duration is 9
 * because R.attr.fling_duration is the tenth entry. Every array holds R.attr ids from this app
 * except View, which holds framework android.R.attr ids. Reordering, inserting or removing an
 * array entry shifts every later slot, so the matching constants must be renumbered to follow.
 */
package com.pelnetia.catchew;

/**
 * Styleable attribute IDs and their indices.
 */
public final class StyleableIds {

  /**
   * Ten attributes; pass this array when obtaining styled attributes and read the result with the
   * ActionsContentView_ constants below.
   */
  public static final int[] ActionsContentView = {
    R.attr.spacing_type, R.attr.fade_type, R.attr.spacing, R.attr.actions_spacing,
    R.attr.actions_layout, R.attr.content_layout, R.attr.shadow_drawable, R.attr.shadow_width,
    R.attr.fade_max_value, R.attr.fling_duration
  };
  /**
   * Indices 0 to 9 follow the array above entry by entry; a TypedArray read at
   * ActionsContentView_spacing (2) gives the value of R.attr.spacing, the third entry.
   */
  public static final int ActionsContentView_spacing_type = 0;
  public static final int ActionsContentView_fade_type = 1;
  public static final int ActionsContentView_spacing = 2;
  public static final int ActionsContentView_actions_spacing = 3;
  public static final int ActionsContentView_actions_layout = 4;
  public static final int ActionsContentView_content_layout = 5;
  public static final int ActionsContentView_shadow_drawable = 6;
  public static final int ActionsContentView_shadow_width = 7;
  public static final int ActionsContentView_fade_max_value = 8;
  public static final int ActionsContentView_fling_duration = 9;

  /**
   * Nine attributes; the PageIndicator_ constants 0 to 8 index into it in the same order.
   */
  public static final int[] PageIndicator = {
    R.attr.fades, R.attr.fadeDelay, R.attr.fadeLength, R.attr.selectedColor, R.attr.textColor,
    R.attr.textSize, R.attr.scrollHeight, R.attr.autoScrollWidth, R.attr.scrollWidth
  };
  /**
   * Example: reading index PageIndicator_selectedColor, which is 3, gives R.attr.selectedColor,
   * the fourth entry; an index of 9 or more is outside this array.
   */
  public static final int PageIndicator_fades = 0;
  public static final int PageIndicator_fadeDelay = 1;
  public static final int PageIndicator_fadeLength = 2;
  public static final int PageIndicator_selectedColor = 3;
  public static final int PageIndicator_textColor = 4;
  public static final int PageIndicator_textSize = 5;
  public static final int PageIndicator_scrollHeight = 6;
  public static final int PageIndicator_autoScrollWidth = 7;
  public static final int PageIndicator_scrollWidth = 8;

  /**
   * Four attributes, read with the PullToRefreshView_ indices 0 to 3.
   */
  public static final int[] PullToRefreshView = {
    R.attr.headers_layout, R.attr.refresh_label, R.attr.release_label, R.attr.image_arrow_type
  };
  /**
   * PullToRefreshView_image_arrow_type is 3, the last valid slot; a fifth attribute would be
   * appended to the array and given index 4.
   */
  public static final int PullToRefreshView_headers_layout = 0;
  public static final int PullToRefreshView_refresh_label = 1;
  public static final int PullToRefreshView_release_label = 2;
  public static final int PullToRefreshView_image_arrow_type = 3;

  /**
   * Forty-five framework attribute ids, indexed by the View_android_ constants 0 to 44; these ids
   * come from android.R.attr, not from the app's own R class.
   */
  public static final int[] View = {
    android.R.attr.scrollbarSize, android.R.attr.scrollbarThumbHorizontal,
    android.R.attr.scrollbarThumbVertical, android.R.attr.scrollbarTrackHorizontal,
    android.R.attr.scrollbarTrackVertical, android.R.attr.scrollbarAlwaysDrawHorizontalTrack,
    android.R.attr.scrollbarAlwaysDrawVerticalTrack, android.R.attr.scrollbarStyle,
    android.R.attr.id, android.R.attr.tag, android.R.attr.scrollX, android.R.attr.scrollY,
    android.R.attr.background, android.R.attr.padding, android.R.attr.paddingLeft,
    android.R.attr.paddingTop, android.R.attr.paddingRight, android.R.attr.paddingBottom,
    android.R.attr.focusable, android.R.attr.focusableInTouchMode, android.R.attr.visibility,
    android.R.attr.fitsSystemWindows, android.R.attr.scrollbars, android.R.attr.fadingEdge,
    android.R.attr.fadingEdgeLength, android.R.attr.nextFocusLeft, android.R.attr.nextFocusRight,
    android.R.attr.nextFocusUp, android.R.attr.nextFocusDown, android.R.attr.clickable,
    android.R.attr.longClickable, android.R.attr.saveEnabled, android.R.attr.drawingCacheQuality,
    android.R.attr.duplicateParentState, android.R.attr.minWidth, android.R.attr.minHeight,
    android.R.attr.soundEffectsEnabled, android.R.attr.keepScreenOn,
    android.R.attr.isScrollContainer, android.R.attr.hapticFeedbackEnabled, android.R.attr.onClick,
    android.R.attr.contentDescription, android.R.attr.scrollbarFadeDuration,
    android.R.attr.scrollbarDefaultDelayBeforeFade, android.R.attr.fadeScrollbars
  };
  /**
   * The android_ part of these names matches the framework attributes; each constant still equals
   * its attribute's position, e.g. View_android_id is 8 because android.R.attr.id is the ninth
   * entry.
   */
  public static final int View_android_scrollbarSize = 0;
  public static final int View_android_scrollbarThumbHorizontal = 1;
  public static final int View_android_scrollbarThumbVertical = 2;
  public static final int View_android_scrollbarTrackHorizontal = 3;
  public static final int View_android_scrollbarTrackVertical = 4;
  public static final int View_android_scrollbarAlwaysDrawHorizontalTrack = 5;
  public static final int View_android_scrollbarAlwaysDrawVerticalTrack = 6;
  public static final int View_android_scrollbarStyle = 7;
  public static final int View_android_id = 8;
  public static final int View_android_tag = 9;
  public static final int View_android_scrollX = 10;
  public static final int View_android_scrollY = 11;
  /**
   * Index 12 reads android.R.attr.background; padding (13) and the four side paddings (14 to 17)
   * are separate slots, each read with its own index.
   */
  public static final int View_android_background = 12;
  public static final int View_android_padding = 13;
  public static final int View_android_paddingLeft = 14;
  public static final int View_android_paddingTop = 15;
  public static final int View_android_paddingRight = 16;
  public static final int View_android_paddingBottom = 17;
  public static final int View_android_focusable = 18;
  public static final int View_android_focusableInTouchMode = 19;
  public static final int View_android_visibility = 20;
  public static final int View_android_fitsSystemWindows = 21;
  public static final int View_android_scrollbars = 22;
  public static final int View_android_fadingEdge = 23;
  public static final int View_android_fadingEdgeLength = 24;
  public static final int View_android_nextFocusLeft = 25;
  public static final int View_android_nextFocusRight = 26;
  public static final int View_android_nextFocusUp = 27;
  public static final int View_android_nextFocusDown = 28;
  public static final int View_android_clickable = 29;
  public static final int View_android_longClickable = 30;
  public static final int View_android_saveEnabled = 31;
  public static final int View_android_drawingCacheQuality = 32;
  public static final int View_android_duplicateParentState = 33;
  public static final int View_android_minWidth = 34;
  public static final int View_android_minHeight = 35;
  public static final int View_android_soundEffectsEnabled = 36;
  public static final int View_android_keepScreenOn = 37;
  public static final int View_android_isScrollContainer = 38;
  public static final int View_android_hapticFeedbackEnabled = 39;
  public static final int View_android_onClick = 40;
  public static final int View_android_contentDescription = 41;
  /**
   * The last three slots, 42 to 44, hold the scrollbar fade attributes; 44 is the highest valid
   * index for View.
   */
  public static final int View_android_scrollbarFadeDuration = 42;
  public static final int View_android_scrollbarDefaultDelayBeforeFade = 43;
  public static final int View_android_fadeScrollbars = 44;

  /**
   * Thirteen entries; jp_co_dorvalio_sdads_android_ indices run 0 to 12 in this order.
   */
  public static final int[] jp_co_dorvalio_sdads_android = {
    R.attr.ADSERVER, R.attr.SITE, R.attr.AREA, R.attr.AAMSZ, R.attr.AAMSZ_LANDSCAPE,
    R.attr.ROTATION_NUM, R.attr.ROTATION_INTERVAL, R.attr.FONTCOLOR, R.attr.BACKGROUNDCOLOR1,
    R.attr.BACKGROUNDCOLOR2, R.attr.FOOTER, R.attr.BORDER, R.attr.BORDERCOLOR
  };
  /**
   * ADSERVER reads slot 0 and BORDERCOLOR slot 12 of jp_co_dorvalio_sdads_android; keep the numbering
   * contiguous.
   */
  public static final int jp_co_dorvalio_sdads_android_ADSERVER = 0;
  public static final int jp_co_dorvalio_sdads_android_SITE = 1;
  public static final int jp_co_dorvalio_sdads_android_AREA = 2;
  public static final int jp_co_dorvalio_sdads_android_AAMSZ = 3;
  public static final int jp_co_dorvalio_sdads_android_AAMSZ_LANDSCAPE = 4;
  public static final int jp_co_dorvalio_sdads_android_ROTATION_NUM = 5;
  /**
   * Example: the ROTATION_INTERVAL index is 6 because R.attr.ROTATION_INTERVAL is the seventh
   * entry of the array.
   */
  public static final int jp_co_dorvalio_sdads_android_ROTATION_INTERVAL = 6;
  public static final int jp_co_dorvalio_sdads_android_FONTCOLOR = 7;
  /**
   * BACKGROUNDCOLOR1 and BACKGROUNDCOLOR2 occupy separate slots, 8 and 9, so each colour is read
   * with its own index.
   */
  public static final int jp_co_dorvalio_sdads_android_BACKGROUNDCOLOR1 = 8;
  public static final int jp_co_dorvalio_sdads_android_BACKGROUNDCOLOR2 = 9;
  public static final int jp_co_dorvalio_sdads_android_FOOTER = 10;
  public static final int jp_co_dorvalio_sdads_android_BORDER = 11;
  public static final int jp_co_dorvalio_sdads_android_BORDERCOLOR = 12;
}
