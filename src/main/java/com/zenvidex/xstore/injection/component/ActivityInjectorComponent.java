/*
 * Wires the address-picking and launcher activities: Builder assembles a LocationComponent, and
 * its inject methods then fill fields on the activities passed in. AddressChooseActivity and
 * SearchAdressActivity receive an AddressViewPresenter. That presenter's lifecycle owner and
 * context come from the ActivityComponent, and its MapSearchService comes from serviceModule
 * wrapping an AddressServiceImpl. LauncherActivity receives a LoginService that userModule
 * provides around a UserServiceImpl. The component holds no built objects, so every inject call
 * runs its whole create-and-inject chain again, and appComponent(...) must be called before
 * build().
 */
package com.zenvidex.xstore.injection.component;

import address.service.impl.AddressServiceImpl;
import address.service.impl.AppServiceFactory;
import address.service.impl.AppServiceMembersInjector;

import app.client.di.ClientServiceModule;
import app.client.di.ServiceFactory;

import com.kotlin.base.injection.component.ActivityComponent;
import com.kotlin.base.presenter.BasePresenterMembersInjector;
import com.kotlin.base.ui.activity.BaseMvpActivityMembersInjector;
import com.kotlin.usercenter.data.respository.LoginRegisterRepository;
import com.kotlin.usercenter.service.LoginService;
import com.zenvidex.xstore.data.respository.AddressRepository;
import com.zenvidex.xstore.presenter.AddressPresenterFactory;
import com.zenvidex.xstore.presenter.AddressPresenterMembersInjector;
import com.zenvidex.xstore.presenter.AddressViewPresenter;
import com.zenvidex.xstore.service.MapSearchService;
import com.zenvidex.xstore.ui.home.activity.LauncherActivity;
import com.zenvidex.xstore.ui.home.activity.LauncherActivityMembersInjector;
import com.zenvidex.xstore.ui.location.AddressChooseActivity;
import com.zenvidex.xstore.ui.location.SearchAdressActivity;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

import usermodule.LoginServiceFactory;
import app.di.module.UserServiceModule;

import app.service.impl2.UserServiceImpl;
import userservice.UserServiceImplFactory;
import userservice.UserServiceImplMembersInjector;

@DaggerGenerated
public final class ActivityInjectorComponent {
  /**
   * Not instantiable; builder() is the only way in.
   */
  private ActivityInjectorComponent() {}

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Optional like userModule: build() puts a default-constructed module in place when no setter
     * supplied one.
     */
    private ClientServiceModule serviceModule;

    private UserServiceModule userModule;

    /**
     * Required: build() throws through checkBuilderRequirement when appComponent(...) was never
     * called.
     */
    private ActivityComponent appComponent;

    private Builder() {
    }

    /**
     * Defaults the two modules first and only then checks appComponent, so a missing
     * ActivityComponent is the only way build() fails. Each call returns a separate component;
     * defaulted modules are stored in the builder and reused by any later build() on it.
     */
    public LocationComponent build() {
      if (serviceModule == null) {
        this.serviceModule = new ClientServiceModule();
      }
      if (userModule == null) {
        this.userModule = new UserServiceModule();
      }
      Preconditions.checkBuilderRequirement(appComponent, ActivityComponent.class);
      return new ActivityInjectorComponentImpl(serviceModule, userModule, appComponent);
    }

    /**
     * Null is rejected at once by checkNotNull, and a second call replaces the earlier value; the
     * module setters below behave the same way.
     */
    public Builder appComponent(ActivityComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public Builder serviceModule(ClientServiceModule serviceModule) {
      this.serviceModule = Preconditions.checkNotNull(serviceModule);
      return this;
    }

    public Builder userModule(UserServiceModule userModule) {
      this.userModule = Preconditions.checkNotNull(userModule);
      return this;
    }
  }

  private static final class ActivityInjectorComponentImpl implements LocationComponent {
    private final ClientServiceModule serviceModule;

    private final UserServiceModule userModule;

    private final ActivityComponent appComponent;

    private final ActivityInjectorComponentImpl self = this;

    private ActivityInjectorComponentImpl(ClientServiceModule serviceModuleParam,
        UserServiceModule userModuleParam, ActivityComponent appComponentParam) {

      this.appComponent = appComponentParam;
      this.serviceModule = serviceModuleParam;
      this.userModule = userModuleParam;
    }

    /**
     * Fills the presenter in a fixed order: lifecycle provider, then context, then appService.
     * checkNotNullFromComponent throws when the ActivityComponent returns null for either base
     * value, which leaves the later fields unset.
     */
    private AddressViewPresenter injectPresenter(AddressViewPresenter instance) {
      BasePresenterMembersInjector.injectLifecycleProvider(instance, Preconditions.checkNotNullFromComponent(appComponent.getLifecycleOwner()));
      BasePresenterMembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(appComponent.getContext()));
      AddressPresenterMembersInjector.injectAppService(instance, createAppService());
      return instance;
    }

    private AddressViewPresenter createPresenter() {
      return injectPresenter(AddressPresenterFactory.newInstance());
    }

    /**
     * Builds the data service first and hands it to ServiceFactory along with serviceModule;
     * whatever the module returns is the MapSearchService the presenter gets.
     */
    private MapSearchService createAppService() {
      return ServiceFactory.provideService(serviceModule, createDataService());
    }

    /**
     * Sets a fresh AddressRepository and returns the same instance so createDataService can chain
     * the call. Example: one AddressChooseActivity injection creates exactly one object with new,
     * this AddressRepository.
     */
    private AddressServiceImpl injectDataService(AddressServiceImpl instance) {
      AppServiceMembersInjector.injectRepository(instance, new AddressRepository());
      return instance;
    }

    private AddressServiceImpl createDataService() {
      return injectDataService(AppServiceFactory.newInstance());
    }

    /**
     * Nothing is held between calls, so each injection runs createPresenter again, the same path
     * SearchAdressActivity takes below.
     */
    private AddressChooseActivity injectAddressChooseActivity2(AddressChooseActivity instance) {
      BaseMvpActivityMembersInjector.injectPresenter(instance, createPresenter());
      return instance;
    }

    /**
     * LauncherActivity gets no presenter here; the only field set is the user service built by
     * createUserService.
     */
    private LauncherActivity injectLauncherActivity2(LauncherActivity instance) {
      LauncherActivityMembersInjector.injectUserService(instance, createUserService());
      return instance;
    }

    /**
     * Fills a UserServiceImpl rather than a LoginService: its repository field gets a fresh
     * LoginRegisterRepository on every call.
     */
    private UserServiceImpl injectUserService(UserServiceImpl instance) {
      UserServiceImplMembersInjector.injectUserRepository(instance, new LoginRegisterRepository());
      return instance;
    }

    private SearchAdressActivity injectSearchAdressActivity2(SearchAdressActivity instance) {
      BaseMvpActivityMembersInjector.injectPresenter(instance, createPresenter());
      return instance;
    }

    /**
     * userModule provides the login service from a new UserServiceImpl, and that UserServiceImpl
     * carries its own LoginRegisterRepository.
     */
    private LoginService createUserService() {
      return LoginServiceFactory.provideLoginService(userModule, createUserRepository());
    }

    /**
     * Returns the filled UserServiceImpl that createUserService passes to LoginServiceFactory with
     * userModule.
     */
    private UserServiceImpl createUserRepository() {
      return injectUserService(UserServiceImplFactory.newInstance());
    }

    /**
     * Public entry points: each forwards to a private helper and drops its return value, because
     * the activity is changed in place.
     */
    @Override
    public void injectAddressChooseActivity(AddressChooseActivity activity) {
      injectAddressChooseActivity2(activity);
    }

    @Override
    public void injectLauncherActivity(LauncherActivity activity) {
      injectLauncherActivity2(activity);
    }

    @Override
    public void injectSearchAdressActivity(SearchAdressActivity activity) {
      injectSearchAdressActivity2(activity);
    }
  }
}
