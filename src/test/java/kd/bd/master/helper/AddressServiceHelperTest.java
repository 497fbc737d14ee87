/*
 * Tests the three address jobs: saving a batch, reading delivery addresses through a filter list,
 * and deleting by id. Each test also covers a refusal case. JUnit builds a new instance per test,
 * so every test gets its own freshly saved customer. The refusal tests fix the exact messages.
 * Operation failures come back with a ";" after each message. A batch that holds one address
 * without a customer saves none of its addresses.
 */
package kd.bd.master.helper;

import static kd.bd.master.helper.Records.record;
import static kd.bd.master.helper.Records.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class AddressServiceHelperTest {
    private final DynamicObject customer = save("bd_customer");

    @Test
    void savesAddresses() {
        DynamicObject address = record("bd_address", "number", "SAVE-1", "customer", customer);
        ApiResult result = AddressServiceHelper.saveCustomerAddress(List.of(address));
        assertTrue(result.isSuccess());
        // The successful save leaves a key on the same object, and the cache returns that very
        // object.
        assertSame(address, BusinessDataServiceHelper.loadSingleFromCache(address.getPkValue(), "bd_address"));
    }

    @Test
    void readsOnlyDeliveryAddressesOfTheFilteredCustomer() {
        // Three addresses, of which only this one both belongs to the filtered customer and is a
        // delivery address.
        DynamicObject delivery = save("bd_address", "customer", customer, "isdeliveryaddress", true);
        save("bd_address", "customer", customer, "isdeliveryaddress", false);
        save("bd_address", "customer", save("bd_customer"), "isdeliveryaddress", true);
        // A non-empty filter list makes the helper add the delivery condition, so the list holds
        // exactly one key.
        List<QFilter> filters = new ArrayList<>(List.of(new QFilter("customer", "=", customer.getPkValue())));
        assertEquals(List.of(delivery.getPkValue()),
                List.copyOf(AddressServiceHelper.getCustomerAddress(filters).keySet()));
    }

    @Test
    void deletesAddresses() {
        DynamicObject address = save("bd_address", "customer", customer);
        assertTrue(AddressServiceHelper.deleteCustomerAddress(List.of((Long) address.getPkValue())).isSuccess());
        assertNull(BusinessDataServiceHelper.loadSingleFromCache(address.getPkValue(), "bd_address"));
    }

    @Test
    void saveRefusesAnEmptyListAndABatchWithAnAddressWithoutCustomer() {
        // An empty list is refused with its own message before any address is checked.
        assertEquals("请传入需要保存的客户地址数据。", AddressServiceHelper.saveCustomerAddress(List.of()).getMessage());
        DynamicObject valid = record("bd_address", "number", "SAVE-2", "customer", customer);
        // The second address has no customer, and the message names it by its number SAVE-3.
        ApiResult result = AddressServiceHelper.saveCustomerAddress(List.of(valid, record("bd_address", "number", "SAVE-3")));
        assertFalse(result.isSuccess());
        assertEquals("number:SAVE-3 对应地址关联的客户不存在。", result.getMessage());
        // The valid address got no key, so the batch is checked in full before anything is saved.
        assertNull(valid.getPkValue());
    }

    @Test
    void saveReturnsEachMessageOfARefusedOperation() {
        // Pre-saving both numbers makes the operation refuse both new addresses.
        save("bd_address", "number", "DUP-1");
        save("bd_address", "number", "DUP-2");
        ApiResult result = AddressServiceHelper.saveCustomerAddress(List.of(
                record("bd_address", "number", "DUP-1", "customer", customer),
                record("bd_address", "number", "DUP-2", "customer", customer)));
        assertEquals("Number DUP-1 of bd_address already exists.;Number DUP-2 of bd_address already exists.;",
                result.getMessage());
    }

    @Test
    void anEmptyFilterListGetsNoDeliveryFilter() {
        DynamicObject other = save("bd_address", "customer", customer, "isdeliveryaddress", false);
        // With no filters, the delivery condition is not added, so a non-delivery address is
        // returned.
        assertTrue(AddressServiceHelper.getCustomerAddress(new ArrayList<>()).containsKey(other.getPkValue()));
    }

    @Test
    void deleteRefusesAnEmptyListAndUnknownIds() {
        assertEquals("请传入需要删除的客户地址的id集合。", AddressServiceHelper.deleteCustomerAddress(List.of()).getMessage());
        // Id -1 belongs to no address, so the delete fails with the operation's message.
        ApiResult result = AddressServiceHelper.deleteCustomerAddress(List.of(-1L));
        assertFalse(result.isSuccess());
        assertEquals("Record -1 of bd_address does not exist.;", result.getMessage());
    }
}
