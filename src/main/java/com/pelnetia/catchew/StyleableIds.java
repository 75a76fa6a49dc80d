package com.pelnetia.catchew;

/**
 * Styleable attribute IDs and their indices.
 */
public final class StyleableIds {

  /**
   * Each index constant below is a position in this array, so reordering the IDs means renumbering
   * the indices. A TypedArray from obtainStyledAttributes returns values in array order.
   */
  public static final int[] ActionsContentView = {
    2130771968, 2130771969, 2130771970, 2130771971, 2130771972,
    2130771973, 2130771974, 2130771975, 2130771976, 2130771977
  };
  /**
   * Indices 0 to 9 match the ten IDs above; spacing_type reads the first entry.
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
   * Nine entries, so the PageIndicator_ indices run 0 to 8 in this order.
   */
  public static final int[] PageIndicator = {
    2130771982, 2130771983, 2130771984, 2130771985, 2130771986,
    2130771987, 2130771988, 2130771989, 2130771990
  };
  /**
   * Index values must stay in step with the PageIndicator array; fades reads slot 0, scrollWidth
   * slot 8.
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
   * Four entries; the indices below cover 0 to 3 and must track this order.
   */
  public static final int[] PullToRefreshView = {
    2130771978, 2130771979, 2130771980, 2130771981
  };
  /**
   * headers_layout is slot 0 and image_arrow_type slot 3 of PullToRefreshView.
   */
  public static final int PullToRefreshView_headers_layout = 0;
  public static final int PullToRefreshView_refresh_label = 1;
  public static final int PullToRefreshView_release_label = 2;
  public static final int PullToRefreshView_image_arrow_type = 3;

  /**
   * Forty-five entries, so View_android_ indices run 0 to 44. Adding or removing an ID shifts
   * every later index.
   */
  public static final int[] View = {
    16842851, 16842852, 16842853, 16842854, 16842855,
    16842856, 16842857, 16842879, 16842960, 16842961,
    16842962, 16842963, 16842964, 16842965, 16842966,
    16842967, 16842968, 16842969, 16842970, 16842971,
    16842972, 16842973, 16842974, 16842975, 16842976,
    16842977, 16842978, 16842979, 16842980, 16842981,
    16842982, 16842983, 16842984, 16842985, 16843071,
    16843072, 16843285, 16843286, 16843342, 16843358,
    16843375, 16843379, 16843432, 16843433, 16843434
  };
  /**
   * The name after View_android_ tells which array slot each index reads. scrollbarSize reads slot
   * 0 and fadeScrollbars reads slot 44, the last one.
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
  public static final int View_android_scrollbarFadeDuration = 42;
  public static final int View_android_scrollbarDefaultDelayBeforeFade = 43;
  public static final int View_android_fadeScrollbars = 44;

  /**
   * Thirteen entries; jp_co_dorvalio_sdads_android_ indices run 0 to 12 in this order.
   */
  public static final int[] jp_co_dorvalio_sdads_android = {
    2130771991, 2130771992, 2130771993, 2130771994, 2130771995,
    2130771996, 2130771997, 2130771998, 2130771999, 2130772000,
    2130772001, 2130772002, 2130772003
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
  public static final int jp_co_dorvalio_sdads_android_ROTATION_INTERVAL = 6;
  public static final int jp_co_dorvalio_sdads_android_FONTCOLOR = 7;
  public static final int jp_co_dorvalio_sdads_android_BACKGROUNDCOLOR1 = 8;
  public static final int jp_co_dorvalio_sdads_android_BACKGROUNDCOLOR2 = 9;
  public static final int jp_co_dorvalio_sdads_android_FOOTER = 10;
  public static final int jp_co_dorvalio_sdads_android_BORDER = 11;
  public static final int jp_co_dorvalio_sdads_android_BORDERCOLOR = 12;
}
