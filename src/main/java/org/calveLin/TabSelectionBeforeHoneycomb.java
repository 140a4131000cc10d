package org.calveLin;

/**
 * The tab activity that Agora starts below Honeycomb; it does what TabSelection does.
 */
public class TabSelectionBeforeHoneycomb extends TabSelection {
}
