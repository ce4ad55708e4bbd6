package com.tormevex.gaokao;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The runner of every Robolectric test. It leaves org.apache.http to the httpclient jar: the legacy
 * copies in android-all would otherwise win and break HttpClientBuilder.
 */
public class AppTestRunner extends RobolectricTestRunner {
  public AppTestRunner(Class<?> c) throws InitializationError { super(c); }
  @Override protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod m) {
    return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(m))
        .doNotAcquirePackage("org.apache.http.").build();
  }
}
