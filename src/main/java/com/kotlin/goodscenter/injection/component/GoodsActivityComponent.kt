/*
 * Declares the Dagger component that fills the @Inject fields of the goods-center activities,
 * fragments and dialogs. Dagger generates an implementation that combines the listed service
 * modules with the bindings exposed by ActivityComponent. A screen's injected fields stay unset
 * until that screen calls its own inject method with itself. So the component must be built with
 * an ActivityComponent instance before any inject method runs, and bindings scoped with
 * ComponentScope last as long as that component instance.
 */
package com.kotlin.goodscenter.injection.component

import app.service.di.AuthorizationServiceModule
import app.service.di.ManagerServiceModule
import app.service.di.SearchGoodsServiceModule
import app.service.di.ShareServiceModule
import app.service.di.TagServiceModule
import app.di.module.StaffServiceModule
import com.kotlin.base.injection.component.ActivityComponent
import scope.ComponentScope
import com.kotlin.goodscenter.ui.create.activity.CustomFieldSelectActivity
import com.kotlin.goodscenter.ui.create.activity.GoodsAddImageDetailActivity
import com.kotlin.goodscenter.ui.create.activity.GoodsBigImageReViewActivity
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.create.activity.GoodsTagSelectActivity
import com.kotlin.goodscenter.ui.create.attrs.GoodsAttrOptionsSelectActivity
import com.kotlin.goodscenter.ui.create.attrs.GoodsAttrSelectActivity
import com.kotlin.goodscenter.ui.create.attrs.GoodsAttrsModifyActivity
import com.kotlin.goodscenter.ui.create.attrs.GoodsAttrsSaleSettingActivity
import com.kotlin.goodscenter.ui.create.category.create.CatagoryAddActivity
import com.kotlin.goodscenter.ui.create.category.select.CategoryFirstLevelSelectActivity
import com.kotlin.goodscenter.ui.create.category.select.CategorySecondLevelSelectActivity
import com.kotlin.goodscenter.ui.create.category.select.CategoryThreeLevelSelectActivity
import com.kotlin.goodscenter.ui.create.category.setting.CategoryFirstLevelSettingActivity
import com.kotlin.goodscenter.ui.create.category.setting.CategorySecondLevelSettingActivity
import com.kotlin.goodscenter.ui.create.category.setting.CategoryThreeLevelSettingActivity
import com.kotlin.goodscenter.ui.create.fragment.GoodsBaseMesageFragment
import com.kotlin.goodscenter.ui.create.fragment.GoodsMoreMessageFragment
import com.kotlin.goodscenter.ui.create.inventory.GoodsInventoryInputActivity
import com.kotlin.goodscenter.ui.create.jd.ImportJdGoodsDialogFragment
import com.kotlin.goodscenter.ui.create.jd.ImportJdGoodsPicturesDialogFragment
import com.kotlin.goodscenter.ui.create.qrcode.GoodsQRCodeInputActivity
import com.kotlin.goodscenter.ui.create.qrcode.GoodsScanQRListActivity
import com.kotlin.goodscenter.ui.create.scan.ScanAddCartDialogFragment
import com.kotlin.goodscenter.ui.create.scan.ScanAddGoodsDialogFragment
import com.kotlin.goodscenter.ui.create.scan.ScanAddStockCartDialogFragment
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailShowActivity
import com.kotlin.goodscenter.ui.detail.fragment.GoodsAdjustFragment
import com.kotlin.goodscenter.ui.detail.fragment.GoodsDetailTabFragment
import com.kotlin.goodscenter.ui.detail.inventory.GoodsInventoryAdjustActivity
import com.kotlin.goodscenter.ui.detail.inventory.GoodsInventoryAdjustFilterRightDialog
import com.kotlin.goodscenter.ui.detail.inventory.GoodsInventoryLogListActivity
import com.kotlin.goodscenter.ui.detail.purchase.GoodsCostAdjustActivity
import com.kotlin.goodscenter.ui.detail.purchase.GoodsCostFilterRightDialog
import com.kotlin.goodscenter.ui.detail.purchase.GoodsCostLogListActivity
import com.kotlin.goodscenter.ui.goodsmatching.IntellectGoodsMatchingActivity
import com.kotlin.goodscenter.ui.home.activity.GoodsPriceBatchModifyActivity
import com.kotlin.goodscenter.ui.home.fragment.GoodsListFragment
import com.kotlin.goodscenter.ui.search.activity.GoodsSearchHomeActivity
import com.kotlin.goodscenter.ui.search.activity.SearchGoodActivity
import com.kotlin.goodscenter.ui.search.activity.SearchGoodHomeActivity
import com.kotlin.goodscenter.ui.search.fragment.CategoriesFilterGoodsFragment
import com.kotlin.goodscenter.ui.search.fragment.GoodsCategoryListFragment
import com.kotlin.goodscenter.ui.search.fragment.GoodsSearchResultFragment
import com.kotlin.goodscenter.ui.search.fragment.SearchFilterFragment
import dagger.Component
import di.module.CommonServiceModule
import goods.module.AttrServiceModule
import goods.module.CategoryServiceModule
import goods.module.GoodsServiceModule
import goods.module.UserServiceModule
import settings.di.module.GoodsConfigServiceModule

/**
 * ComponentScope bindings are created once per component instance. From ActivityComponent, only
 * the types it exposes through provision methods are visible here. If two of the listed modules
 * bind the same type, Dagger fails at compile time.
 */
@ComponentScope
@Component(
    modules = [CommonServiceModule::class, UserServiceModule::class,
        AttrServiceModule::class, TagServiceModule::class, CategoryServiceModule::class,
        GoodsConfigServiceModule::class, StaffServiceModule::class, SearchGoodsServiceModule::class,
        AuthorizationServiceModule::class, ShareServiceModule::class, ManagerServiceModule::class,
        GoodsServiceModule::class
    ], dependencies = [ActivityComponent::class]
)
interface GoodsActivityComponent {

    //------------------------------- inject -------------------------------
    fun injectCategoryFirstLevelSettingActivity(categorySettingActivity: CategoryFirstLevelSettingActivity)

    fun injectGoodsTagSelectActivity(goodsTagSelectActivity: GoodsTagSelectActivity)

    /**
     * The parameter name purchaseAdjustActivity plays no part; the binding is keyed only by
     * GoodsCostAdjustActivity.
     */
    fun injectGoodsCostAdjustActivity(purchaseAdjustActivity: GoodsCostAdjustActivity)

    fun injectGoodsAttrSelectActivity(attrListSelectActivity: GoodsAttrSelectActivity)

    fun injectCategoriesFilterGoodsFragment(categoriesFilterFragment: CategoriesFilterGoodsFragment)

    fun injectCategoryThreeLevelSettingActivity(categoryThreeLevelSettingActivity: CategoryThreeLevelSettingActivity)

    /**
     * The three scan dialog fragments each have their own method, because members injection is
     * resolved per declared type and never falls back to a shared base class.
     */
    fun injectScanAddCartDialogFragment(scanAddCartDialogFragment: ScanAddCartDialogFragment)

    fun injectGoodsAttrOptionsSelectActivity(goodsAttrOptionsSelectActivity: GoodsAttrOptionsSelectActivity)

    /**
     * GoodsCostLogListActivity and GoodsCostFilterRightDialog are injected separately. They share
     * scoped objects only when both use the same component instance.
     */
    fun injectGoodsCostLogListActivity(purchaseLogListActivity: GoodsCostLogListActivity)


    /**
     * Both import dialog fragments use a parameter simply named fragment. The two methods do not
     * clash because Dagger tells them apart by their different types.
     */
    fun injectImportJdGoodsPicturesDialogFragment(fragment: ImportJdGoodsPicturesDialogFragment)

    fun injectGoodsAddImageDetailActivity(goodsAddImageDetailActivity: GoodsAddImageDetailActivity)

    fun injectGoodsDetailTabFragment(goodsDeatilFragment: GoodsDetailTabFragment)

    /**
     * The method name spells Message while the type is GoodsBaseMesageFragment. Only the type
     * links the method to the class, so the two spellings can differ without breaking injection.
     */
    fun injectGoodsBaseMessageFragment(goodsBaseMesageFragment: GoodsBaseMesageFragment)

    fun injectCategorySecondLevelSettingActivity(categorySecondLevelSettingActivity: CategorySecondLevelSettingActivity)

    fun injectGoodsInventoryInputActivity(goodsInventoryInputActivity: GoodsInventoryInputActivity)

    fun injectCategoryFirstLevelSelectActivity(categorySelectActivity: CategoryFirstLevelSelectActivity)

    fun injectGoodsAttrsSaleSettingActivity(goodsAttrsSaleSettingActivity: GoodsAttrsSaleSettingActivity)

    fun injectCategorySecondLevelSelectActivity(categorySecondLevelSelectActivity: CategorySecondLevelSelectActivity)

    /**
     * Creating and editing goods share GoodsCreateOrEditActivity, so this one call injects every
     * field that either mode uses.
     */
    fun injectGoodsCreateOrEditActivity(goodsCreateActivity: GoodsCreateOrEditActivity)

    fun injectImportJdGoodsDialogFragment(fragment: ImportJdGoodsDialogFragment)

    fun injectGoodsPriceBatchModifyActivity(goodsPriceBatchModifyActivity: GoodsPriceBatchModifyActivity)

    fun injectScanAddGoodsDialogFragment(quickScanAddGoodsFragment: ScanAddGoodsDialogFragment)

    /**
     * This filter dialog and GoodsCostFilterRightDialog need separate methods, even if they look
     * alike, since each is a distinct type.
     */
    fun injectGoodsInventoryAdjustFilterRightDialog(inventoryAdjustFilterRightDialog: GoodsInventoryAdjustFilterRightDialog)

    fun injectGoodsSearchResultFragment(goodsSearchResultFragment: GoodsSearchResultFragment)

    fun injectGoodsSearchHomeActivity(goodsSearchHomeActivity: GoodsSearchHomeActivity)

    fun injectScanAddStockCartDialogFragment(scanAddStockCartDialogFragment: ScanAddStockCartDialogFragment)

    fun injectCatagoryAddActivity(catagoryAddActivity: CatagoryAddActivity)

    fun injectCustomFieldSelectActivity(customFieldSelectActivity: CustomFieldSelectActivity)

    fun injectSearchFilterFragment(searchFilterFragment: SearchFilterFragment)

    /**
     * The parameter is named searchGoodHomeActivity but typed SearchGoodActivity. The separate
     * SearchGoodHomeActivity type is handled by injectSearchGoodHomeActivity further down, and
     * passing the wrong class to either method does not compile.
     */
    fun injectSearchGoodActivity(searchGoodHomeActivity: SearchGoodActivity)

    fun injectCategoryThreeLevelSelectActivity(categoryThreeLevelSelectActivity: CategoryThreeLevelSelectActivity)

    fun injectGoodsCostFilterRightDialog(purchaseFilterRightDialog: GoodsCostFilterRightDialog)

    /**
     * clientFragment is also the parameter name of injectGoodsCategoryListFragment. Parameter
     * names are local to each method and do not connect the two.
     */
    fun injectGoodsListFragment(clientFragment: GoodsListFragment)

    fun injectGoodsAttrsModifyActivity(goodsAttrsCreateActivity: GoodsAttrsModifyActivity)

    fun injectGoodsMoreMessageFragment(goodsMoreMessageFragment: GoodsMoreMessageFragment)

    fun injectGoodsCategoryListFragment(clientFragment: GoodsCategoryListFragment)

    fun injectGoodsQRCodeInputActivity(goodsQRCodeInputActivity: GoodsQRCodeInputActivity)

    fun injectSearchGoodHomeActivity(searchGoodHomeActivity: SearchGoodHomeActivity)

    /**
     * GoodsDetailActivity and GoodsDetailShowActivity, handled further down, are different types
     * with separate methods, so injecting one leaves the other untouched.
     */
    fun injectGoodsDetailActivity(goodsDeatilActivity: GoodsDetailActivity)

    fun injectGoodsInventoryLogListActivity(inventoryLogActivity: GoodsInventoryLogListActivity)

    fun injectGoodsBigImageReViewActivity(bigImageReViewActivity: GoodsBigImageReViewActivity)

    /**
     * The fragment arrives as goodsStockFragment, but only its declared type GoodsAdjustFragment
     * decides which fields are filled.
     */
    fun injectGoodsAdjustFragment(goodsStockFragment: GoodsAdjustFragment)

    fun injectGoodsInventoryAdjustActivity(goodsInventoryAdjustActivity: GoodsInventoryAdjustActivity)

    fun injectGoodsScanQRListActivity(goodsScanQRListActivity: GoodsScanQRListActivity)

    fun injectGoodsDetailShowActivity(goodsDetailActivity: GoodsDetailShowActivity)

    /**
     * Adding a screen to this component means adding a method like these and calling it before the
     * screen reads any injected field.
     */
    fun injectIntellectGoodsMatchingActivity(intellectGoodsMatchingActivity: IntellectGoodsMatchingActivity)


}
