// Stand-in for MagicIndicator's IPagerIndicator (not served): the mark under the current title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * The library's interface instead takes pager callbacks and PositionData lists.
 */
public interface IPagerIndicator {

    /** The horizontal edges, in the navigator, of the title the mark is under (mid-scroll too). */
    void onPositionChanged(float left, float right);
}
