/*
 * Tests setCustomerRequiredFields: how the bizfunction codes of a customer, and of the customers
 * it links to, decide whether its invoice, payment and delivery links become the passed id, stay
 * or are cleared, and when the normal status is set.
 */
package kd.bd.master.helper;

import static kd.bd.master.helper.Records.record;
import static kd.bd.master.helper.Records.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.master.consts.CustomerStatusConst;
import kd.bos.dataentity.entity.DynamicObject;

class CustomerServiceHelperTest {

    @Test
    void pointsEachBusinessFunctionAtTheCustomerAndSetsTheNormalStatus() {
        // The helper must assign this exact record, the one saved under the constant's key.
        DynamicObject normal = save("bd_customerstatus", "id", CustomerStatusConst.CUSTOMERSTATUS_NORMAL);
        DynamicObject customer = record("bd_customer", "bizfunction", "1,2,3,4");
        // With all four functions, each link becomes the passed id as a string, here "42", not a
        // record.
        CustomerServiceHelper.setCustomerRequiredFields(customer, "42");
        assertEquals("42", customer.get("invoicecustomerid"));
        assertEquals("42", customer.get("paymentcustomerid"));
        assertEquals("42", customer.get("delivercustomerid"));
        assertSame(normal, customer.get("customerstatus"));
    }

    @Test
    void clearsLinkedCustomersWithoutTheFunctionAndKeepsTheStatus() {
        DynamicObject status = record("bd_customerstatus");
        DynamicObject full = record("bd_customer", "bizfunction", "2,3,4");
        for (DynamicObject linked : List.of(full, record("bd_customer", "bizfunction", "1"))) {
            DynamicObject customer = record("bd_customer", "bizfunction", "1", "invoicecustomerid", linked,
                    "paymentcustomerid", linked, "delivercustomerid", linked, "customerstatus", status);
            CustomerServiceHelper.setCustomerRequiredFields(customer, "42");
            DynamicObject kept = linked == full ? full : null;
            assertSame(kept, customer.get("invoicecustomerid"));
            assertSame(kept, customer.get("paymentcustomerid"));
            assertSame(kept, customer.get("delivercustomerid"));
            assertSame(status, customer.get("customerstatus"));
        }
    }
}
