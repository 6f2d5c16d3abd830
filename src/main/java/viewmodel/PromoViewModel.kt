package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.ui.CategoryType
import app.ui.MenuData
import app.ui.MenuType
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.db.AppDatabase
import com.zalneren.callsautoresponder.service.DynamicMenuService
import com.zalneren.keywordmarketingautoresponder.R
import logging.Logger

/**
 * The drawer menu of the main screen: the app's screens that the drawer opens by class name, the help entry and,
 * while debug logging is on, the entry that stops it.
 */
class PromoViewModel(private val application: CallsAutoresponderApplication) : ViewModel() {

    val menuList: LiveData<List<MenuData>?> = MutableLiveData(buildMenu())

    private fun buildMenu(): List<MenuData> {
        val menu = arrayListOf(
            // The adapter shows position 0 as the drawer's header (app icon and name), not as an entry.
            MenuData(0, MenuType.TYPE_MENU, null, null, null, null, null, null, null, false, null, null, true, null, null, true, null),
            entry(2, R.string.menu_settings, "com.zalneren.callsautoresponder.screen.Settings", CategoryType.MAIN),
            entry(3, R.string.menu_keyword_dashboard, "com.zalneren.callsautoresponder.screen.KeywordDashboard", CategoryType.MAIN),
            entry(4, R.string.menu_backup_restore, "com.zalneren.callsautoresponder.screen.BackupRestore", CategoryType.MAIN),
            entry(5, R.string.menu_diagnostic, "com.zalneren.callsautoresponder.screen.Diagnostic", CategoryType.MAIN),
            entry(1, R.string.menu_help, null, CategoryType.SUPPORT),
            entry(6, R.string.menu_feature_request, "com.zalneren.callsautoresponder.screen.FeatureRequest", CategoryType.SUPPORT),
            entry(7, R.string.menu_bug_report, "com.zalneren.callsautoresponder.screen.BugReport", CategoryType.SUPPORT),
            entry(8, R.string.menu_about, "com.zalneren.callsautoresponder.screen.About", CategoryType.SUPPORT)
        )
        if (Logger.debugEnabled) {
            menu.add(entry(9, R.string.menu_stop_send_server_logs, null, CategoryType.SUPPORT))
        }
        menu.addAll(serverMenu())
        return menu
    }

    /**
     * The entries of the server's menu file, as DynamicMenuService stored them (products of type 1); while none are
     * stored, the menu is loaded from the server for the next time.
     */
    private fun serverMenu(): List<MenuData> {
        val items = AppDatabase.getInstance(application).productDao.all.filter { it.type == 1 }
        if (items.isEmpty()) {
            DynamicMenuService.updateDynamicMenuData(application, 1)
        }
        return items.map {
            MenuData(SERVER_MENU_IDS + it.id, MenuType.TYPE_MENU, it.title, it.subtitle, it.icon, null, it.image, CategoryType.SERVER, null,
                false, null, null, false, it.sku, it.appFeature, true, null)
        }
    }

    private fun entry(id: Int, nameRes: Int, openScreen: String?, category: CategoryType) = MenuData(
        id, MenuType.TYPE_MENU, application.getString(nameRes), null, null, null, null, category, null, false,
        openScreen, null, true, null, null, true, null
    )

    companion object {
        /** Ids of the server's entries: product id + this, apart from the app's own entries. */
        private const val SERVER_MENU_IDS = 1000

        fun factory(application: CallsAutoresponderApplication): ViewModelProvider.Factory = viewModelFactory {
            initializer { PromoViewModel(application) }
        }
    }
}
