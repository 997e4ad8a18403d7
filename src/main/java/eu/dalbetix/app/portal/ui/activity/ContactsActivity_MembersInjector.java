/*
 * Sets ContactsActivity's mContactApi field from a provider, calling the provider once for each
 * injection.
 */
package eu.dalbetix.app.portal.ui.activity;

import dagger.MembersInjector;

import eu.dalbetix.sdk.api.ITContactApi;

import javax.inject.Provider;

public final class ContactsActivity_MembersInjector implements MembersInjector<ContactsActivity> {
  private final Provider<ITContactApi> mContactApiProvider;

  public ContactsActivity_MembersInjector(Provider<ITContactApi> mContactApiProvider) {
    assert mContactApiProvider != null;
    this.mContactApiProvider = mContactApiProvider;
  }

  public static MembersInjector<ContactsActivity> create(Provider<ITContactApi> mContactApiProvider) {
    return new ContactsActivity_MembersInjector(mContactApiProvider);
  }

  @Override
  public void injectMembers(ContactsActivity instance) {
    // A null target throws NullPointerException; the constructor's assert is checked only when
    // assertions are enabled.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mContactApi = mContactApiProvider.get();
  }

  /**
   * Static form that sets the field directly, with no null check on the instance.
   */
  public static void injectMContactApi(ContactsActivity instance, Provider<ITContactApi> mContactApiProvider) {
    instance.mContactApi = mContactApiProvider.get();
  }
}
