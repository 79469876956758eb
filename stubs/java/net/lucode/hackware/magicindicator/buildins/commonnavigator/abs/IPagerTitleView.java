// Stand-in for MagicIndicator's IPagerTitleView (not served): a title view of the navigator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * The library's title views instead get onSelected, onDeselected, onEnter and onLeave.
 */
public interface IPagerTitleView {

    /** How far this title's page is shown: 1 when it is the current page, 0 when out of view. */
    void onSelectedFraction(float fraction);
}
