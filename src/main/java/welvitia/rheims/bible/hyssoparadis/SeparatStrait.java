/*
 * Runs an intro carousel whose pages are chosen at start from permission states passed in the
 * intent and from two flags kept in preferences. onCreate builds a list of page indices, gives it
 * to the pager adapter, links the tab strip to the pager and records the page count. The next
 * button and the page listener then use that count to advance the pager and to relabel the button
 * on the final page. Tapping the button on the last page, while it shows its final label, opens
 * the screen named IntroActivity through the shared helper.
 */
package welvitia.rheims.bible.hyssoparadis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import welvitia.rheims.bible.SlidePagerAdapter;
import welvitia.rheims.bible.BaseBibleActivity;
import welvitia.rheims.bible.R;

import java.util.ArrayList;
import java.util.List;

public class SeparatStrait extends BaseBibleActivity {

    private int pageCount;
    /**
     * The order of the adds below sets the page order passed to the adapter.
     */
    private List<Integer> pages = new ArrayList<>();
    private boolean permLocation;
    private boolean permState;
    private boolean permOverlay;
    private boolean permChinese;
    private boolean permXiaomi;
    private boolean isChinese = false;
    private boolean isXiaomi = false;

    private Button nextButton;
    private ViewPager pager;
    private int stateFlag;
    private int findFlag;
    private int fontSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.depart_peopl);
        appUtils.applyWindowTheme(appContext, getWindow());
        if (analytics != null) analytics.logScreen(SeparatStrait.this,"Intro");

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // When there are no extras, every permission flag stays false, so each permission page
            // whose preference flag is on gets added.
            if (!extras.isEmpty()) {
                permLocation = extras.getBoolean("Perm_Location");
                permState = extras.getBoolean("Perm_State");
                permOverlay = extras.getBoolean("Perm_Overlay");
                permChinese = extras.getBoolean("Perm_Chinese");
                permXiaomi = extras.getBoolean("Perm_Xiaomi");
                isChinese = extras.getBoolean("Is_Chinese");
                isXiaomi = extras.getBoolean("Is_Xiaomi");
            }
        }

        // When prefs is null, both flags stay 0, which leaves out pages 1 to 3.
        if (prefs != null) {
            findFlag = prefs.getInt("find", Integer.parseInt(getString(R.string.bbringetShadow)));
            stateFlag = prefs.getInt("state", Integer.parseInt(getString(R.string.dtasteUncloth)));
            fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.bsmuyPgfoj)));
        }

        // Pages 0 and 5 are always shown, the others only while a permission is missing
        pages.add(0);

        // Example: location missing, find flag 1, state granted, overlay missing, state flag 1
        // gives pages 0, 1, 3 and 5.
        if (!permLocation && findFlag == 1) {
            pages.add(1);
        }

        if (!permState && stateFlag == 1) {
            pages.add(2);
        }

        // The overlay page is gated by the same state flag as the state page.
        if (!permOverlay && stateFlag == 1) {
            pages.add(3);
        }

        // Page 4 is reached from both the Chinese check and the Xiaomi check.
        if (isChinese && !permChinese) {
            pages.add(4);
        }

        if (isXiaomi && !permXiaomi) {
            pages.add(4);
        }

        pages.add(5);

        pager = findViewById(R.id.jsoldieArabian);
        TabLayout tabLayout = findViewById(R.id.tabs);
        nextButton = findViewById(R.id.button);
        SlidePagerAdapter adapter = new SlidePagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pages);
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
        // The count is read once, right after the adapter is set.
        pageCount = adapter.getCount();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the screen is opened, the advance below still runs. On the last page it
                // asks for one index past the end, and ViewPager clamps that to the last page.
                if (nextButton.getText().toString().equals(getResources().getString(R.string.rdragonTrees)) && (pager.getCurrentItem() + 1) == pageCount) {
                    appUtils.openScreen(appContext, "IntroActivity");
                }
                if (pager.getCurrentItem() < pageCount) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: with 3 pages, position 2 gets the final label and positions 0 and 1 get
                // the other label.
                if (position == pageCount - 1) {
                    nextButton.setText(R.string.rdragonTrees);
                } else {
                    nextButton.setText(R.string.ubreadtKhvya);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Font scale is built as "1.<fontSize>"
        String text = "1." + String.valueOf(fontSize) + "f";
        float scale = Float.parseFloat(text);
        appUtils.applyFontScale(this, getResources().getConfiguration(), scale);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
