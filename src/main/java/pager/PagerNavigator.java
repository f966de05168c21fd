package pager;

/**
 * What MagicIndicator holds as its navigator; it only tests it for being a View, the page events
 * go through navigation.IndicatorNavigator.
 */
public interface PagerNavigator {
}
