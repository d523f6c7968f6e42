/*
 * Runs a swipeable introduction through the slide layouts, with a row of dots marking the current
 * page, then hands off to MainActivity. The ViewPager's adapter inflates each slide from
 * slideLayouts, and its page-change listener redraws the dots through updateDots, so slideLayouts
 * must be set before either runs. Leaving through skip, close or next clears the first-launch flag
 * in SessionManager. When the screen is opened with the from_menu extra, the next and close
 * buttons are hidden and skip only closes it. On a normal start with the flag already cleared, it
 * forwards straight to MainActivity.
 */
package com.belriro.shop.sasamalaysia.constants

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.belriro.shop.sasamalaysia.MainActivity
import com.belriro.shop.sasamalaysia.R
import com.belriro.shop.sasamalaysia.data.settings.AppSettings
import com.belriro.shop.sasamalaysia.controller.loginregister.RegisterPageViewController
import com.belriro.shop.sasamalaysia.googleanalytic.AnalyticsApplication

class IntroSlider: AppCompatActivity(), View.OnClickListener {
    private var viewPager: ViewPager? = null
    private var dotsLayout: LinearLayout? = null
    private var slideLayouts: IntArray? = null
    private var skipButton: Button? = null
    private var nextButton: Button? = null
    /**
     * Replaced on every call to updateDots; it starts as an empty array so it is never null before
     * the first call.
     */
    private var dotViews: Array<TextView?> = arrayOfNulls(0)

    /**
     * Rebuilds every dot instead of recolouring the old ones: one TextView per slide, all in the
     * inactive colour for the current page, then the current page's dot in its active colour. Both
     * colour arrays are indexed by page, so each needs at least as many entries as slideLayouts.
     * For page 2 of 5, dots 0 to 4 get colorsInactive[2], and dot 2 is then overwritten with
     * colorsActive[2].
     */
    private fun updateDots(currentPage: Int) {
        dotViews = arrayOfNulls(slideLayouts!!.size)

        val colorsActive = resources.getIntArray(R.array.array_dot_active)
        val colorsInactive = resources.getIntArray(R.array.array_dot_inactive)

        // Clearing first keeps the row at exactly one dot per slide across repeated calls.
        dotsLayout!!.removeAllViews()
        for (i in dotViews.indices) {
            dotViews[i] = TextView(this)
            dotViews[i]!!.text = Html.fromHtml("&#8226;")
            dotViews[i]!!.textSize = 35f
            dotViews[i]!!.setTextColor(colorsInactive[currentPage])
            dotsLayout!!.addView(dotViews[i])
        }

        if (dotViews.isNotEmpty()) {
            dotViews[currentPage]!!.setTextColor(colorsActive[currentPage])
        }
    }

    private fun setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * Clearing the flag means the next normal launch skips the slider.
     */
    private fun goToMain() {
        (SessionManager()).setFirstTimeLaunch(this, false)
        val mainPage = Intent(this, MainActivity::class.java)
        startActivity(mainPage)

        // remove this screen from the back stack
        finish()
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            // Opened from the menu, skip only closes the slider and returns to the caller;
            // otherwise it ends the intro like the other buttons.
            R.id.btn_skip -> {
                if (!intent.getBooleanExtra("from_menu", false)) {
                    goToMain()
                }
                finish()
            }
            R.id.introSliderCloseButton -> {
                goToMain()
                finish()
            }
            // MainActivity is started before the register screen, so the register screen sits on
            // top of it and going back from registration lands on the main screen.
            R.id.btn_next -> {
                (SessionManager()).setFirstTimeLaunch(this, false)
                val mainPage = Intent(this, MainActivity::class.java)
                startActivity(mainPage)

                val registerPage = Intent(this, RegisterPageViewController::class.java)
                startActivity(registerPage)

                // remove this screen from the back stack
                finish()
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_intro_slider)
        val application = application as AnalyticsApplication

        viewPager = findViewById<View>(R.id.view_pager) as ViewPager

        dotsLayout = findViewById<View>(R.id.layoutDots) as LinearLayout
        skipButton = findViewById<View>(R.id.btn_skip) as Button
        nextButton = findViewById<View>(R.id.btn_next) as Button

        // Once the first-launch flag is off, this goes straight to the main screen. finish()
        // only schedules closing, so the setup below still runs.
        if (!intent.getBooleanExtra("from_menu", false)) {
            if (!(SessionManager()).isFirstTimeLaunch(this)) {
                goToMain()
                finish()
            }
        } else {
            // From the menu the slider is a view-only tour, so next and the close icon are hidden
            // and skip is relabelled as close.
            nextButton!!.visibility = View.GONE
            findViewById<ImageButton>(R.id.introSliderCloseButton).visibility = View.GONE
            skipButton!!.text = resources.getString(R.string.close_text)
        }

        val splashImageView = ImageView(this)
        val appSettings = AppSettings.sharedInstance
        if (appSettings.preloadImage != "") {
            Glide.with(this)
                    .load(appSettings.preloadImage)
                    .into(splashImageView)
        }

        findViewById<Button>(R.id.btn_skip).setOnClickListener(this)
        findViewById<Button>(R.id.btn_next).setOnClickListener(this)
        findViewById<ImageButton>(R.id.introSliderCloseButton).setOnClickListener(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        // Layouts of all sliding pages
        slideLayouts = intArrayOf(
                R.layout.slide_1,
                R.layout.slide_2,
                R.layout.slide_3,
                R.layout.slide_5,
                R.layout.slide_4
        )

        // Must follow the slideLayouts assignment because updateDots reads its size. Page order is
        // the array order, so slide_5 shows fourth.
        updateDots(0)

        // making notification bar transparent
        setTransparentStatusBar()

        viewPager!!.adapter = SlidePagerAdapter()
        viewPager?.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                updateDots(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    override fun onResume() {
        super.onResume()
    }


    /**
     * Inflates each slide on demand and uses the inflated View itself as the page key. As a
     * result, isViewFromObject is a plain equality check, and destroyItem can cast the key back to
     * a View to remove it.
     */
    inner class SlidePagerAdapter : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The page is inflated unattached because the adapter adds it to the container itself
            // on the next line.
            val page = layoutInflater.inflate(slideLayouts!![position], container, false)
            container.addView(page)
            return page
        }

        override fun getCount(): Int = slideLayouts!!.size

        override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val view = `object` as View
            container.removeView(view)
        }
    }
}
