// Stand-in for AppCompat's MenuPresenter.Callback and MenuBuilder under renamed names.
package menu

class MenuModel

interface MenuCallback {
    fun onCloseMenu(menu: MenuModel?, closeAll: Boolean)
    fun onOpenSubMenu(menu: MenuModel?): Boolean
}
