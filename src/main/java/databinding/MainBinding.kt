/*
 * Holds main.xml's views. The DrawerLayout root is cast in inflate. Every other view is looked up
 * in a property initializer, so all are resolved when the constructor returns. Lookups run in
 * declaration order against the freshly inflated tree, and they are made once for the life of the
 * binding.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.leanback.widget.VerticalGridView
import br.cdn.tv.br.stbnative.R
import com.google.android.material.navigation.NavigationView

/**
 * View binding of main.xml (MainActivity): the live-TV content and the drawer with the
 * navigation buttons, the categories, a category's channels and the panel host.
 */
class MainBinding private constructor(val root: DrawerLayout) {
    /**
     * The same object as root, under the name callers use for the drawer.
     */
    val drawerLayout: DrawerLayout = root
    val content: View = root.findViewById(R.id.content)
    val container: View = root.findViewById(R.id.container)
    val category: View = root.findViewById(R.id.category)
    val menuContainer: View = root.findViewById(R.id.menuContainer)
    val logoImage: ImageView = root.findViewById(R.id.logoImage)
    val titleText: TextView = root.findViewById(R.id.titleText)
    val viewTop: View = root.findViewById(R.id.viewTop)
    val viewBottom: View = root.findViewById(R.id.viewBottom)
    val channelListContainer: View = root.findViewById(R.id.channelListContainer)
    val mainMenu: View = root.findViewById(R.id.mainMenu)
    val firstNavButton: TextView = root.findViewById(R.id.firstNavButton)
    val secondNavButton: TextView = root.findViewById(R.id.secondNavButton)
    val thirdNavButton: TextView = root.findViewById(R.id.thirdNavButton)
    val firstCategoryButton: View = root.findViewById(R.id.firstCategoryButton)
    val vodButton: View = root.findViewById(R.id.vodButton)
    val secondCategoryButton: View = root.findViewById(R.id.secondCategoryButton)
    /**
     * The categories and the channel list are leanback VerticalGridViews.
     */
    val categoriesGrid: VerticalGridView = root.findViewById(R.id.categoriesGrid)
    val childMenu: View = root.findViewById(R.id.childMenu)
    val secondLogoImage: ImageView = root.findViewById(R.id.secondLogoImage)
    val backButton: View = root.findViewById(R.id.backButton)
    val channelList: VerticalGridView = root.findViewById(R.id.channelList)
    val playerContainer: View = root.findViewById(R.id.playerContainer)
    val fragmentContainer: View = root.findViewById(R.id.fragmentContainer)
    val emptyView: View = root.findViewById(R.id.emptyView)
    val navigationView: NavigationView = root.findViewById(R.id.navigationView)

    /**
     * Inflated with a null parent, so the caller attaches the root, e.g. through setContentView.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): MainBinding =
            MainBinding(inflater.inflate(R.layout.main, null, false) as DrawerLayout)
    }
}
