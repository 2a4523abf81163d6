/*
 * Compares each R field's constant with the id the packaged resources give for the same type and
 * name. Names with no packaged resource return 0 from getIdentifier and are skipped.
 */
package com.zaltatra.gxys;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The packaged resources carry the ids that the committed R classes name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {
	@Test
	public void everyPackagedResourceHasTheIdOfItsRField() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			// styleable holds arrays and indexes rather than resource ids, and attr is skipped as
			// well.
			if (type == R.styleable.class || type == R.attr.class) continue;
			for (Field f : type.getFields()) {
				int byName = res.getIdentifier(f.getName(), type.getSimpleName(), "com.zaltatra.gxys");
				if (byName == 0) continue;
				assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), byName);
				checked++;
			}
		}
		// Fails if nothing was compared, so an unmatched resource table cannot pass.
		assertEquals(true, checked > 0);
	}
}
