/*
 * Shows an about screen: when the view is created, it builds a list of categories from
 * AboutPageCategoryBuilder using the injected managers and fills a container with one
 * CategoryCardView per category. Once the view exists, the OK button takes focus and closes the
 * screen by popping the activity's back stack. The screen is also reported to analytics as
 * presented.
 */
package com.vallenex.itvfusion.tv.yourtv.settings.about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.vallenex.android.ManagerHolder
import com.vallenex.android.analytics.AnalyticsEventListenerImpl
import com.vallenex.itvfusion.tv.yourtv.R

class AboutPageFragment : Fragment() {

    val TAG = AboutPageFragment::class.java.simpleName
    private lateinit var categoryContainer: LinearLayout
    private lateinit var categoriesList: List<AboutPageCategoryItem>
    private lateinit var closeButton: Button
    /**
     * Must be assigned before the fragment's view is created, since onCreateView reads it;
     * otherwise the lateinit access throws.
     */
    lateinit var managers: ManagerHolder

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val fragmentView = inflater.inflate(R.layout.about_page, container, false)
        categoryContainer = fragmentView.findViewById(R.id.category_container)


        categoriesList = AboutPageCategoryBuilder(context, managers).categories
        intitCategories()

        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        closeButton = view.findViewById(R.id.about_page_ok_btn)
        closeButton.setOnClickListener { closeFragment() }
        closeButton.isFocusable = true
        closeButton.isFocusableInTouchMode = true
        // Requesting focus here gives the OK button the initial focus, so it can be pressed
        // without first moving to it.
        closeButton.requestFocus()


        AnalyticsEventListenerImpl.screenPresented("About")
    }

    fun closeFragment() {
        // Does nothing if the fragment is not attached to an activity.
        activity?.supportFragmentManager?.popBackStack()
    }

    fun intitCategories() {
        // Clearing first keeps repeated calls from adding duplicate cards.
        categoryContainer.removeAllViews()
        for (category in categoriesList) {
            val categoryView = CategoryCardView(context)
            categoryView.buildCategoryLayout(category)
            val name = TextView(context)
            name.text = category.categoryName
            categoryContainer.addView(
                categoryView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }

}
