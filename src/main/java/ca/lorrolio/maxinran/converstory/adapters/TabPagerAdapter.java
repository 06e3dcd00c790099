package ca.lorrolio.maxinran.converstory.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ca.lorrolio.maxinran.converstory.fragments.SettingsFragment;
import ca.lorrolio.maxinran.converstory.fragments.SlideshowHost;

/**
 * Supplies the two pages of the main view pager: the slideshow host first and the settings page second
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter
{
    // Total number of tabs
    private static final int numberOfTabs = 2;

    /**
     * Each field keeps the most recent page of its kind and stays null until getItem builds that
     * position.
     */
    private SlideshowHost firstPage = null;
    private SettingsFragment secondPage = null;

    public TabPagerAdapter(FragmentManager fm)
    {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * Position 0 is the slideshow host and 1 the settings page. Any other position yields null, so
     * getCount must stay in step with these cases.
     */
    @Override
    public Fragment getItem(int position)
    {
        switch (position) {
            case 0:
                firstPage = new SlideshowHost();
                return firstPage;
            case 1:
                secondPage = new SettingsFragment();
                return secondPage;
        }

        return null;
    }

    @Override
    public int getCount()
    {
        return numberOfTabs;
    }
}
