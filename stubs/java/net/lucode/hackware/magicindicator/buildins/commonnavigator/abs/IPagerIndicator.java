// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served): the mark under the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

public interface IPagerIndicator {
    /** titles: the title views, in order */
    void onPageSelected(int position, List<View> titles);
}
