/*
 * Checks the data binding mapper's lookups under Robolectric: BR ids map to their names while the
 * raw id 11 maps to null, a null or unknown layout tag gives layout id 0, item_class gets no
 * binder from a plain View or an empty View array, and exactly two dependency mappers are
 * collected.
 */
package com.telsalio.patriarch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {

    @Test
    public void mapsBindingIdsAndHandsOnToDependencies() {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        assertEquals("_all", mapper.convertBrIdToString(BR._all));
        assertEquals("viewmodel", mapper.convertBrIdToString(BR.viewmodel));
        assertNull(mapper.convertBrIdToString(11));
        assertEquals(0, mapper.getLayoutId(null));
        assertEquals(0, mapper.getLayoutId("layout/unknown_0"));
        assertNull(mapper.getDataBinder(null, new View(RuntimeEnvironment.getApplication()), R.layout.item_class));
        assertNull(mapper.getDataBinder(null, new View[0], R.layout.item_class));
        assertEquals(2, mapper.collectDependencies().size());
    }
}
