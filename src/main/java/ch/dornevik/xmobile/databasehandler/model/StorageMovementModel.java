/*
 * Mutable holder for one storage movement: a MovementType, product, storage area and order
 * numbers, a quantity and a timestamp. The type starts UNDEFINED, the other fields start at 0, and
 * id stays 0 until setId is called.
 */
package ch.dornevik.xmobile.databasehandler.model;

import ch.dornevik.xmobile.module.storage.enums.MovementType;

public class StorageMovementModel {
    private long id;
    private MovementType type;
    /**
     * product, storageArea and order are plain ints, not references to other holders, so nothing
     * here checks that they point at existing entries.
     */
    private int product;
    private int storageArea;
    private int order;
    /**
     * quantity is a float, so fractional amounts are kept with float rounding, and no check is
     * made on the sign.
     */
    private float quantity;
    private long timestamp;

    public StorageMovementModel() {

        type = MovementType.UNDEFINED;
        product = 0;
        storageArea = 0;
        order = 0;
        quantity = 0;
        timestamp = 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public MovementType getType() {
        return type;
    }

    public void setType(MovementType type) {
        this.type = type;
    }

    public int getProduct() {
        return product;
    }

    public void setProduct(int product) {
        this.product = product;
    }

    public int getStorageArea() {
        return storageArea;
    }

    public void setStorageArea(int storageArea) {
        this.storageArea = storageArea;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
