/*
 * Runs a two-step start screen: a pager shows a language page, then a store page, while a progress
 * bar animates to 50 on page one and 100 on page two. The page-one fragment calls setPageTwo with
 * the chosen language code. The back arrow calls setPageOne. strLang keeps the chosen code, and
 * the fragments read it when they set fonts and bind the store list.
 */
package com.lorbelia.riva.ChangeStore

import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import kotlinx.android.synthetic.main.activity_select_lang_on_start.*

class SelectLangOnStartActivity : BaseActivity() {

    private var global: Global? = null
    // Stays empty until setPageTwo runs. Fragments treat any value other than "en" as Arabic.
    var strLang: String = ""
    var arrStoreList: List<Websites>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_lang_on_start)

        // progressTintList exists only from API 21, so older devices keep the default tint.
        if (Build.VERSION.SDK_INT >= 21) {
            progressBar.progressTintList = ColorStateList.valueOf(resources.getColor(R.color.colorPrimary))
        }

        initializeFields()
        // Starts from the bar's current value, so the first call animates 0 to 50.
        startProgress(50, "forward")
    }

    private fun initializeFields() {

        global = Global(this)
        val adapter = MyPagerAdapter(supportFragmentManager)
        viewPager.adapter = adapter
        // The pager's state is not saved through its parent.
        viewPager.setSaveFromParentEnabled(false)
        // A limit of 2 keeps both pages alive, so both fragments are created and run their network
        // calls at start.
        viewPager.offscreenPageLimit = 2
        viewPager.currentItem = 0
        // Pages change only from code, through setPageOne and setPageTwo.
        viewPager.setPagingEnabled(false)

        ivBack.setOnClickListener {
            setPageOne()
        }
    }

    private fun setPageOne() {
        ivBack.visibility = View.GONE
        viewPager.currentItem = 0
        startProgress(50, "backward")
    }

    // Called by the language fragment. It records the code first so page two can read it when it
    // becomes visible.
    public fun setPageTwo(lang: String) {
        strLang = lang
        viewPager.currentItem = 1
        ivBack.visibility = View.VISIBLE

        // Arabic turns the top bar 180 degrees so it reads right to left. Any other code resets
        // the bar to 0.
        if (strLang.equals("ar"))
            linTop.rotation = 180f
        else
            linTop.rotation = 0f

        startProgress(100, "forward")
    }

    // Moves the bar one step every 20 ms on a background thread and posts each value to the main
    // thread through the Handler. For example, going from 50 to 100 takes 50 steps, about one
    // second. If the bar is already past the target in the requested direction, the loop does
    // nothing.
    private fun startProgress(progress: Int, type: String) {

        var a = progressBar.progress
        // The Handler is built on the calling (main) thread, so posted updates touch the view on
        // that thread.
        val handler = Handler()

        Thread(Runnable {

            // For forward progress
            if (type.equals("forward")) {
                while (a < progress) {
                    a += 1
                    handler.post(Runnable {
                        progressBar.progress = a
                    })
                    try {
                        Thread.sleep(20)
                    } catch (ie: InterruptedException) {
                        ie.printStackTrace()
                    }
                }

            } else {
                // For backward progress
                while (a > progress) {
                    a -= 1
                    handler.post(Runnable {
                        progressBar.progress = a
                    })
                    // Sleep some mili second
                    try {
                        Thread.sleep(20)
                    } catch (ie: InterruptedException) {
                        ie.printStackTrace()
                    }
                }
            }
        }).start()
    }

    // Page 0 gets type "lang" and page 1 gets type "store". The first argument is only stored by
    // the fragment.
    class MyPagerAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm!!) {

        override fun getCount(): Int {
            return 2
        }

        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> return SelectLangStoreOnStartFragment.newInstance("FirstFragment, Instance 1", "lang")
                1 -> return SelectLangStoreOnStartFragment.newInstance("SecondFragment, Instance 1", "store")
                else -> return null!!
            }
        }
    }
}
