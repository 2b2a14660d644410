package cn.beldaren.epay.Bean.Respon;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the merchant's orders.
 */
public class OrdersResopn extends BaseRespon implements Serializable {

    private List<Order> result;

    public List<Order> getResult() {
        return result;
    }
}
