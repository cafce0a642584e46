/*
 * Declares the Dagger component that fills the dependencies of the setting-center activities and
 * fragments. Dagger generates its implementation at build time. A screen builds that
 * implementation from an ActivityComponent instance, which the dependencies clause requires, then
 * calls the inject method for its own type and passes itself. The call sets the screen's @Inject
 * members from bindings in the six listed modules, plus whatever ActivityComponent exposes through
 * its provision methods. Bindings annotated @ComponentScope live as long as one built component
 * instance, so screens share them only when one instance injects them.
 */
package com.kotlin.altaria.injection.component

import com.kotlin.base.injection.component.ActivityComponent
import com.kotlin.settingcenter.ui.SettingHomeActivity
import com.kotlin.settingcenter.ui.setting.about.ContactUsActivity
import com.kotlin.settingcenter.ui.setting.about.HelpActivity
import com.kotlin.settingcenter.ui.setting.goodsproerty.BarCodeCreateActivity
import com.kotlin.settingcenter.ui.setting.goodsproerty.BarCodeCreateRuleActivity
import com.kotlin.settingcenter.ui.setting.goodsproerty.CustomPropertyListActivity
import com.kotlin.settingcenter.ui.setting.goodsproerty.CustomPropertySettingActivity
import com.kotlin.settingcenter.ui.setting.goodsproerty.GoodsPropertySettingActivity
import com.kotlin.settingcenter.ui.setting.operate.OperateSettingActivity
import com.kotlin.settingcenter.ui.setting.operate.OrderNumSettingActivity
import com.kotlin.settingcenter.ui.setting.operate.ScanSettingActivity
import com.kotlin.settingcenter.ui.setting.pay.BankFilterRightDialogFragment
import com.kotlin.settingcenter.ui.setting.pay.BindBankCardActivity
import com.kotlin.settingcenter.ui.setting.pay.BindBankCardStatusActivity
import com.kotlin.settingcenter.ui.setting.pay.OpenAccountExtraInfoActivity
import com.kotlin.settingcenter.ui.setting.pay.OpenPaymentAccountActivity
import com.kotlin.settingcenter.ui.setting.pay.OpenPaymentAccountStatusActivity
import com.kotlin.settingcenter.ui.setting.pay.PaymentInfoActivity
import com.kotlin.settingcenter.ui.setting.price.PriceSettingActivity
import com.kotlin.settingcenter.ui.setting.price.PriceTypeListActivity
import com.kotlin.settingcenter.ui.setting.print.BuleToothPrintSettingFragment
import com.kotlin.settingcenter.ui.setting.print.CloudPrintSettingFragment
import com.kotlin.settingcenter.ui.setting.print.CloudPrintTabFragment
import com.kotlin.settingcenter.ui.setting.print.CloudTagPrintSettingFragment
import com.kotlin.settingcenter.ui.setting.print.ConfigPrintActivity
import com.kotlin.settingcenter.ui.setting.print.PrintCustomContentActivity
import com.kotlin.settingcenter.ui.setting.print.PrintPreviewActivity
import com.kotlin.settingcenter.ui.setting.print.PrintServiceSettingFragment
import com.kotlin.settingcenter.ui.setting.print.PrintSettingActivity
import com.kotlin.settingcenter.ui.setting.print.PrintSettingHomeActivity
import com.kotlin.settingcenter.ui.setting.print.PrintSettingHomeFragment
import com.kotlin.settingcenter.ui.setting.print.PrintTemplateActivity
import com.kotlin.settingcenter.ui.setting.print.PrintTemplateListFragment
import com.kotlin.settingcenter.ui.setting.print.TagPrinterTemplateActivity
import com.kotlin.settingcenter.ui.setting.print.TemplateConfigFragment
import com.kotlin.settingcenter.ui.setting.print.TemplateConfigSelectFragment
import com.kotlin.settingcenter.ui.setting.print.TemplateContentConfigFragment
import com.kotlin.settingcenter.ui.setting.store.NoticeAddActivity
import com.kotlin.settingcenter.ui.setting.store.SelectPriceTypeActivity
import com.kotlin.settingcenter.ui.setting.store.ShowPayMethodActivity
import com.kotlin.settingcenter.ui.setting.store.ShowPriceActivity
import com.kotlin.settingcenter.ui.setting.store.StoreSettingActivity
import com.kotlin.settingcenter.ui.setting.system.CangkuSettingActivity
import com.kotlin.settingcenter.ui.setting.system.CostingMethodSettingActivity
import com.kotlin.settingcenter.ui.setting.system.CreatOrEditStockActivity
import com.kotlin.settingcenter.ui.setting.system.InnerSoundSettingActivity
import com.kotlin.settingcenter.ui.setting.system.PriceDecimalSettingActivity
import com.kotlin.settingcenter.ui.setting.system.PurchaseSettingActivity
import com.kotlin.settingcenter.ui.setting.system.QuantityDecimalSettingActivity
import com.kotlin.settingcenter.ui.setting.system.SaleSettingActivity
import com.kotlin.settingcenter.ui.setting.system.SystemSettingActivity
import com.kotlin.settingcenter.ui.setting.verified_idcard.VerifiedIdCardOcrActivity
import com.kotlin.settingcenter.ui.setting.verified_idcard.VerifiedIdCardSubmitActivity
import settings.di.module.ClientServiceModule
import settings.di.module.GoodsConfigServiceModule
import settings.di.module.PrintConfigServiceModule
import di.module.CommonServiceModule
import app.service.di.AuthorizationServiceModule
import app.service.di.ManagerServiceModule
import scope.ComponentScope
import dagger.Component

/**
 * @desc 注入器
 */
@ComponentScope
@Component(dependencies = arrayOf(ActivityComponent::class), modules = arrayOf(ClientServiceModule::class, CommonServiceModule::class, GoodsConfigServiceModule::class, PrintConfigServiceModule::class,ManagerServiceModule::class,AuthorizationServiceModule::class))
interface SettingComponent{


    fun injectPriceDecimalSettingActivity( priceDecimalSettingActivity: PriceDecimalSettingActivity)



    /**
     * Dagger matches on the parameter type only. The method name is free, but renaming it means
     * updating every caller of the generated override.
     */
    fun injectPrintTemplateActivity( printTemplateActivity: PrintTemplateActivity)


    fun injectGoodsPropertySettingActivity( goodsPropertySettingActivity: GoodsPropertySettingActivity)


    fun injectVerifiedIdCardOcrActivity( activity: VerifiedIdCardOcrActivity)

    fun injectHelpActivity( help: HelpActivity)

    fun injectBarCodeCreateActivity( activity: BarCodeCreateActivity)

    fun injectPrintSettingHomeActivity( activity: PrintSettingHomeActivity)


    fun injectPurchaseSettingActivity( purchaseSettingActivity: PurchaseSettingActivity)

    fun injectConfigPrintActivity( configPrintActivity: ConfigPrintActivity)

    fun injectCloudPrintSettingFragment( cloudPrintSettingFragment: CloudPrintSettingFragment)

    fun injectOpenAccountExtraInfoActivity( activity: OpenAccountExtraInfoActivity)



    fun injectSystemSettingActivity( systemSettingActivity: SystemSettingActivity)

    fun injectCostingMethodSettingActivity( costingMethodSettingActivity: CostingMethodSettingActivity)

    fun injectBindBankCardActivity( activity: BindBankCardActivity)

    fun injectCustomPropertyListActivity( customPropertyActivity: CustomPropertyListActivity)

    fun injectSaleSettingActivity( saleSettingActivity: SaleSettingActivity)


    /**
     * The parameter name plays no part in the generated code, so names such as act and activity
     * are interchangeable.
     */
    fun injectCangkuSettingActivity( act: CangkuSettingActivity)


    fun injectPriceTypeListActivity( pricePriceListActivity: PriceTypeListActivity)

    fun injectBarCodeCreateRuleActivity( activity: BarCodeCreateRuleActivity)

    fun injectTemplateContentConfigFragment( content: TemplateContentConfigFragment)


    fun injectTagPrinterTemplateActivity( act: TagPrinterTemplateActivity)


    fun injectPriceSettingActivity( pricePriceSettingActivity: PriceSettingActivity)


    fun injectTemplateConfigFragment( temp: TemplateConfigFragment)

    fun injectCustomPropertySettingActivity( customPropertySettingActivity: CustomPropertySettingActivity)

    fun injectPrintCustomContentActivity( activity: PrintCustomContentActivity)



    fun injectInnerSoundSettingActivity( act: InnerSoundSettingActivity)

    fun injectPrintSettingHomeFragment( printSettingFragment: PrintSettingHomeFragment)

    fun injectScanSettingActivity( scanSettingActivity: ScanSettingActivity)


    fun injectQuantityDecimalSettingActivity( quantityDecimalSettingActivity: QuantityDecimalSettingActivity)

    fun injectStoreSettingActivity( storeSettingActivity: StoreSettingActivity)

    fun injectShowPayMethodActivity( activity: ShowPayMethodActivity)

    fun injectOpenPaymentAccountActivity( activity: OpenPaymentAccountActivity)

    fun injectCreatOrEditStockActivity( act: CreatOrEditStockActivity)


    fun injectPrintSettingActivity( printSettingActivity: PrintSettingActivity)


    fun injectPaymentInfoActivity( activity: PaymentInfoActivity)

    fun injectBindBankCardStatusActivity( activity: BindBankCardStatusActivity)

    fun injectCloudTagPrintSettingFragment( fgm: CloudTagPrintSettingFragment)


    fun injectVerifiedIdCardSubmitActivity( activity: VerifiedIdCardSubmitActivity)




    fun injectSettingHomeActivity( settingActivity:SettingHomeActivity)

    fun injectPrintPreviewActivity( printPreviewActivity: PrintPreviewActivity)

    fun injectNoticeAddActivity( noticeAddActivity: NoticeAddActivity)

    fun injectPrintServiceSettingFragment( printServiceSettingFragment: PrintServiceSettingFragment)



    fun injectShowPriceActivity( showPriceActivity: ShowPriceActivity)

    fun injectTemplateConfigSelectFragment( select: TemplateConfigSelectFragment)

    fun injectOpenPaymentAccountStatusActivity( activity: OpenPaymentAccountStatusActivity)

    /**
     * Dialog fragments follow the same rule as other fragments: the call must come before the
     * first use of an injected member.
     */
    fun injectBankFilterRightDialogFragment( fragment: BankFilterRightDialogFragment)

    fun injectPrintTemplateListFragment( templateListFragment: PrintTemplateListFragment)

    fun injectContactUsActivity( contactUsActivity:ContactUsActivity)
    /**
     * Every members-injection method here returns Unit. Dagger would also accept returning the
     * parameter type, which none of these methods do.
     */
    fun injectOperateSettingActivity( operateSettingActivity:OperateSettingActivity)


    fun injectCloudPrintTabFragment( config: CloudPrintTabFragment)

    fun injectOrderNumSettingActivity( orderNumSettingActivity:OrderNumSettingActivity)

    fun injectSelectPriceTypeActivity( selectPriceTypeActivity:SelectPriceTypeActivity)


    /**
     * Each method takes exactly one argument, as Dagger requires for members-injection methods; a
     * second parameter would be rejected at build time.
     */
    fun injectBuleToothPrintSettingFragment( buleToothPrintSettingFragment: BuleToothPrintSettingFragment)


}
