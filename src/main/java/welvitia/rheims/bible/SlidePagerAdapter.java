/*
 * Supplies intro slides to a ViewPager: pager index i shows the slide whose position is
 * positions.get(i), so the list [0, 1, 3, 5] skips the phone-state and autostart slides. Each
 * slide also receives the total slide count.
 */
package welvitia.rheims.bible;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class SlidePagerAdapter extends FragmentPagerAdapter
{
  private List<Integer> positions;

  public SlidePagerAdapter(FragmentManager manager, int behavior, List<Integer> positions)
  {
    super(manager, behavior);
    this.positions = positions;
  }

  @Override
  public Fragment getItem(int position)
  {
    return IntroSlideFragment.newInstance(positions.get(position), getCount());
  }

  @Override
  public int getCount()
  {
    return this.positions.size();
  }
}
