/*
 * Handles editing of a market cost application bill: it keeps entry amounts, cost prices, reach
 * rates and date ranges consistent with the header totals as fields change, and it restricts shop
 * and item lookups. propertyChanged routes each field change to a calc method; calcAmount and the
 * amount cases end in calcTotalAmount, and the date cases end by rolling row dates up into the
 * header begin and end dates. The triggerChangeEvent flag is shared state that mutes
 * propertyChanged while a date validator writes an old value back. Operation hooks guard unfreeze,
 * change-shop and scope-save requests and refresh state after submit, audit, row add and row
 * delete.
 */
package kd.drp.mem.formplugin.cost;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.util.StringUtils;
import kd.drp.mem.common.BigDecimalUtil;
import kd.drp.mem.common.BizBillStatusEnum;
import kd.drp.mem.common.DateUtil;
import kd.drp.mem.common.ExecStatusEnum;
import kd.drp.mem.common.FreezeStatusEnum;
import kd.drp.mem.common.MEMFilterUtil;
import kd.drp.mem.common.MEMUtil;

import net.sf.json.JSONObject;

/**
 * 市场成本申请单编辑界面插件
 */
public class MarketCostApplyEditFormPlugin extends CostFormPlugin {
	
	/**
	 * Used only by calcCostAmount, to log the cached entryDisplayMap setting.
	 */
	public static final Log logger=LogFactory.getLog(MarketCostApplyEditFormPlugin.class);
	

	/**
	 * Field keys shared by the calc methods; the entry-level date keys are distinct from the
	 * header BEGINDATE and ENDDATE that collect the rolled-up values.
	 */
	protected final String TOTALAMTUNAPPROVED = "totalamtunapproved";
	protected final String TOTALAMOUNT="totalamount";
	protected final String AMTUNAPPROVED = "amtunapproved";
	protected final String ENDDATE="enddate";
	protected final String BEGINDATE = "begindate";
	protected final String REACHRATE = "reachrate";
	protected final String ENTRYENTITY="entryentity";
	protected final String PLANSALEQTY="plansaleqty";
	protected final String ACTUALSALEQTY="actualsaleqty";
	
	protected final String ENTRYENDDATE = "entryenddate";
	protected final String ENTRYBEGINDATE = "entrybegindate";
	
	/**
	 * When false, propertyChanged ignores changes. It is cleared only around calcBeginDate and
	 * calcEndDate, so that writing an old date back does not re-run validation. A finally block
	 * restores it even if a calc throws.
	 */
	protected volatile boolean triggerChangeEvent=true;
    
    @Override
	public void initialize()
	{
		super.initialize();
		EntryGrid entryGrid = this.getControl(ENTRYENTITY);
		// The listener runs as the grid packages cell data. Only the operation column named by
		// getOperateColumnName is handled; its per-row items are inspected.
		entryGrid.addPackageDataListener(e -> {
			Object col = e.getSource();
			if (!(col instanceof OperationColumn))
				return;
			if (getOperateColumnName().equalsIgnoreCase(((OperationColumn) col).getKey()))
			{
				List<OperationColItem> operationColItems = (List<OperationColItem>) e.getFormatValue();
				for (OperationColItem operationColItem : operationColItems)
				{
					if ("viewexecdetail".equalsIgnoreCase(operationColItem.getOperationKey()))
					{
						DynamicObject entryInfo = e.getRowData();
						
						// There is one execution-record lookup per rendered row. The "view
						// execution detail" link is hidden when no mem_marketcostexecute record
						// references this entry's id.
						QFilter qfilter=MEMFilterUtil.createQFilter("costapplyentry",entryInfo.getPkValue());
						DynamicObject executeInfo=QueryServiceHelper.queryOne("mem_marketcostexecute", "id,costapplyentry", qfilter.toArray());
						if(executeInfo==null) {
							operationColItem.setVisible(false);
						}
					}
				}
			}
		});
	}
    
    /**
     * 初始化最小开始日期
     */
    protected void initMinDate() {
	}
    
    
    @Override
    public void registerListener(EventObject e) {
    	super.registerListener(e);
    	// Hooks F7 lookups for these fields into beforeF7Select. Only customer, shop and iteminfo
    	// get filters in this class; expensetype reaches the default branch there.
    	this.addF7Listener(this, "customer", "shop", "iteminfo", "expensetype");
    }
    
    
    protected String getOperateColumnName() {
		return "operationcolum";
	}

    @Override
    public void afterBindData(EventObject e){
    	super.afterBindData(e);
    	// In view mode nothing is changed here. Otherwise, an audited, partly refunded or closed
    	// bill locks the shop column for every row (row -1), and afterDoOperation can unlock it
    	// again for changeshop.
    	if(getView().getFormShowParameter().getStatus()!=OperationStatus.VIEW) {
	    	//如果业务状态为已审核、部分回冲、已关闭，则不可以编辑门店
	    	String value = (String) this.getModel().getValue("billstatus");
	    	if (BizBillStatusEnum.AUDIDPASS.getValue().equals(value) || BizBillStatusEnum.PARTREFUND.getValue().equals(value)
	    			|| BizBillStatusEnum.CLOSED.getValue().equals(value)) {
	    		EntryGrid entryGrid = this.getControl(this.getEntryKey());
	    		List<FieldEdit> fields = entryGrid.getFieldEdits();
	    		for(int i=0; i<fields.size(); i++){
	    			FieldEdit fieldEdit = fields.get(i);
	    			if ("shop".equals(fieldEdit.getKey())) {
	    				fieldEdit.setEnable("", false, -1);
	    				break;
	    			}
	    		}
	    	}
    	}
    	//设置最小日期
    	initMinDate();
    }
    
	/**
	 * Resets a copied bill so it starts as a fresh application. Per-row approved and refund
	 * amounts and dates are cleared, and unapproved amount is set to the full amount. For example,
	 * a row with amount 500 and approved 300 becomes unapproved 500. Header totals, execution and
	 * freeze state are reset the same way.
	 */
	public void afterCopyData(EventObject e) {
    	BillModel model = (BillModel) e.getSource();
    	model.setValue("billdate",new Date());

    	DynamicObjectCollection ec = model.getEntryEntity(this.getEntryKey());
		for(int i=0;i<ec.size();i++) {
    		ec.get(i).set("amtapproved", null);
    		ec.get(i).set("refundamount", null);
    		ec.get(i).set(ENTRYBEGINDATE, null);
    		ec.get(i).set(ENTRYENDDATE,null);
    		ec.get(i).set(AMTUNAPPROVED, ec.get(i).get("amount"));
    	}
		
    	model.setValue(TOTALAMTUNAPPROVED, model.getValue(TOTALAMOUNT));
    	model.setValue("totalamtapproved", null);
    	model.setValue("totalrefundamount", null);
    	model.setValue("execstatus", ExecStatusEnum.UNECECUTE.getValue());
    	model.setValue("freezestatus", FreezeStatusEnum.EMPTY.getValue());
    	model.setValue("freezedate", null);
    }
    
    @Override
    public void afterCreateNewData(EventObject e) {
    	super.afterCreateNewData(e);
    	 // New bills start as not executed with an empty freeze status.
    	 IDataModel model =this.getView().getModel();
    	 model.setValue("execstatus", ExecStatusEnum.UNECECUTE.getValue());
    	 model.setValue("freezestatus", FreezeStatusEnum.EMPTY.getValue());
    }
    
    
    
	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		super.beforeF7Select(e);
		
		String key = e.getProperty().getName();
		switch (key) {
		case "customer":
			this.setOuterCustomerFilter(e,"customer");
			break;
		case "shop":
			// Uses the same status set as afterBindData. Once the bill is audited, partly refunded
			// or closed, shop selection drops to a single pick.
			String value = (String) this.getModel().getValue("billstatus");
			if (BizBillStatusEnum.AUDIDPASS.getValue().equals(value) || BizBillStatusEnum.PARTREFUND.getValue().equals(value)
    			|| BizBillStatusEnum.CLOSED.getValue().equals(value)) {
				((ListShowParameter) e.getFormShowParameter()).setMultiSelect(false);
			}else {
				((ListShowParameter) e.getFormShowParameter()).setMultiSelect(true);
			}
			
			// Shops are filtered by the header customer, so the lookup is cancelled with a tip
			// until one is chosen.
			DynamicObject customer =this.getDynamicObject("customer");
			if(customer==null) {
				this.getView().showTipNotification(ResManager.loadKDString("请先选择客户","MarketCostApplyEditFormPlugin_0", "drp-mem-formplugin", new Object[0]));
				e.setCancel(true);
				return;
			}
			
			// Only enabled shops whose channel equals the customer's primary key are offered. The
			// filter is set both as the field's F7 filter and on the list parameter shown now.
			QFilter filter = new QFilter("channel", "=", customer.getPkValue());
			filter.and("enabled", "=", "1");
			this.setF7Filter("shop", filter);
			
			List<QFilter> list=new ArrayList<>();
			list.add(filter);
			((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().setQFilters(list);
			break;
		case "iteminfo":
			// 只显示在售的费用项目
			QFilter qfilter = new QFilter("isonsell", "=", "1");

			// Item lookup offers only items flagged as on sale.
			this.setF7Filter("iteminfo", qfilter);
			List<QFilter> itemList=new ArrayList<>();
			itemList.add(qfilter);
			((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().setQFilters(itemList);
			break;
		default:
			break;
		}
	}
	
	/*
	 * 操作前校验
	 * 1.解冻流程中的单据不可以再次解冻
	 * 2.当前时间大于所有门店的开始时间时，不可以变更门店
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs e) {
		super.beforeDoOperation(e);

		Object source = e.getSource();
		if (source instanceof Donothing) {
			Donothing donothing = (Donothing) source;
			if ("btnunfreeze".equals(donothing.getOperateKey()) 
					|| "unfreeze".equals(donothing.getOperateKey())) {
				// The bill's id is checked for a running workflow; if one exists, the unfreeze
				// operation is cancelled with a message.
				boolean inProcess=WorkflowServiceHelper.inProcess(this.getView().getModel().getValue("id").toString());
				if(inProcess) {
					this.getView().showMessage(ResManager.loadKDString("已提交解冻工作流","MarketCostApplyEditFormPlugin_1", "drp-mem-formplugin", new Object[0]));
					e.setCancel(true);
					e.setCancelMessage(ResManager.loadKDString("已提交解冻工作流.","MarketCostApplyEditFormPlugin_2", "drp-mem-formplugin", new Object[0]));
					return ;
				}
				
			}
			
			
			if("changeshop".equals(donothing.getOperateKey())) {
				DynamicObjectCollection entrys=this.getModel().getEntryEntity(ENTRYENTITY);
				int qty=0;
				// A row counts as started when it has no entry begin date or its begin date has
				// been reached. Each such row gets its shop cell disabled.
				long currentTime=new Date().getTime();
				for(int i=0;i< entrys.size();i++) {
					 DynamicObject eInfo=entrys.get(i);
					 if(eInfo.getDate(ENTRYBEGINDATE)==null || currentTime>= eInfo.getDate(ENTRYBEGINDATE).getTime()) {
						 //没有开始时间或已到开始时间的行，不可以变更门店
						 this.getView().setEnable(Boolean.FALSE, i, new String[] {"shop"});
						 qty++;
					 }
				}
				
				//满足条件的行数==单据行数，则表示不可以变更门店
				if(qty==entrys.size()) {
					this.getView().showErrorNotification( ResManager.loadKDString("当前时间大于所有的开始时间,不能变更门店","MarketCostApplyEditFormPlugin_3",  "drp-mem-formplugin", new Object[0]));
					e.setCancel(true);
					e.setCancelMessage(ResManager.loadKDString("当前时间大于所有的开始时间,不能变更门店","MarketCostApplyEditFormPlugin_3",  "drp-mem-formplugin", new Object[0]));
					return ;
				}
			}
			if("scopesave".equals(donothing.getOperateKey())) {
				
				// The scope-save request is itself cancelled and replaced by a normal save. The
				// isExecScopeSave option carries the difference on to the save operation.
				e.cancel=true;
				
				OperateOption option=OperateOption.create();
				option.setVariableValue("isExecScopeSave", "TRUE");
				
				this.getView().invokeOperation("save", option);
				return ;
			}
		}
	
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String operateKey = e.getOperateKey();
        //变更门店后，门店列可编辑
        if("changeshop".equals(operateKey)) {
        	// The shop column is first unlocked as a whole. The loop below then disables the cells
        	// of rows whose begin date is missing or already reached, matching the check in
        	// beforeDoOperation.
        	EntryGrid entryGrid = this.getControl(this.getEntryKey());
        	List<FieldEdit> fields = entryGrid.getFieldEdits();
    		for(int i=0; i<fields.size(); i++){
    			FieldEdit fieldEdit = fields.get(i);
    			if ("shop".equals(fieldEdit.getKey())) {
    				fieldEdit.setEnable("", true, -1);
    				break;
    			}
    		}
    		
    		DynamicObjectCollection entrys=this.getModel().getEntryEntity(ENTRYENTITY);
    		//每一行当前时间大于开始时间，不能选择门店
    		for(int i=0;i< entrys.size();i++) {
   			 DynamicObject eInfo=entrys.get(i);
     			 long currentTime=new Date().getTime();
     			 if(eInfo.getDate(ENTRYBEGINDATE)==null || currentTime>= eInfo.getDate(ENTRYBEGINDATE).getTime()) {
     				 this.getView().setEnable(Boolean.FALSE, i, new String[] {"shop"});
     			 }
    		}
        }
        //提交、审核、关闭、确认变更
        if("submit".equals(operateKey) 
        		|| "audit".equals(operateKey)
        		|| "closebill".equals(operateKey) 
        		|| "confirmchange".equals(operateKey) 
        		) {
        	//刷新界面
        	this.getView().updateView();
        }
        
		if ("viewexecdetail".equals(operateKey)) {
			EntryGrid entryGrid = this.getControl(this.getEntryKey());
			// Takes the current row of the entry grid. The execution detail form opens in a new
			// main tab only if that row has a saved id.
			int rowIndex = entryGrid.getModel().getEntryCurrentRowIndex(ENTRYENTITY);
			// 获取被选中的行数据id
			DynamicObject orderEntry = this.getRowInfo(ENTRYENTITY, rowIndex);
			if (orderEntry != null && orderEntry.getPkValue() != null) {
				CostAppFormUtil.openCostExecuteDetailForm(this.getView(), null, orderEntry.getPkValue(), ShowType.MainNewTabPage);
			}
		}
    	//删除行要重新计算合计值，最小日期
    	if("deleteentry".equals(operateKey)) {
    		// After a row is deleted, totals and header dates are recomputed. Index -1 skips the
    		// per-row date validation and runs only the roll-up.
    		this.calcTotalAmount();
    		this.calcBeginDate(-1, null);
    		this.calcEndDate(-1, null);
    	}
    	//单据新增行时，复制第一行
    	if("addentry".equals(operateKey) ) {
    		// Copies row 0, with its related entities, into the entry after a row is added, then
    		// recomputes totals so the copied amount is counted.
    		Boolean isCopyRelateEntity=Boolean.TRUE;
    		int[] rowIndexs = new int[]{0};
    		IDataModel model = this.getView().getService(IDataModel.class);
    		model.copyEntryRow(ENTRYENTITY, rowIndexs, isCopyRelateEntity);
    		this.calcTotalAmount();
    	}
    	
    }

    @Override
    protected String[] getEntryActionControl(){
        return new String[]{"tblnewentry", "tbldeleteentry"};
    }
	
    /**
     * 属性值改变事件监听
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
    	super.propertyChanged(e);
    	// The row index is read before the flag check. While triggerChangeEvent is false, every
    	// key, not just the dates, is ignored.
    	int index = getRowIndex(e);
    	String key = e.getProperty().getName();
    	//触发标记为否时，不需要处理
    	if(!triggerChangeEvent) return ;
    	switch (key) {
    	case "qty":
    		calcAmount(index);//方法里已经调用calcTotalAmount()
    		calcCostAmount(index, this.getRowInfo(ENTRYENTITY, index),null);
			break;
    	case "customer":
    		clearShop(index);
    		break;
    	case "price":
    		calcAmount(index);//方法里已经调用calcTotalAmount()
    		break;
    	case "amount":
    		// Unapproved equals amount minus approved. For example, amount 1000 with approved 400
    		// gives 600, and the header totals follow.
    		this.setValue(AMTUNAPPROVED, BigDecimalUtil.subtractObject(this.getValue("amount",index), this.getValue("amtapproved",index)) , index);
    		calcTotalAmount();
    		break;
    	// The old value from the change set is passed in so the validator can restore it when the
    	// new date is rejected.
    	case ENTRYBEGINDATE://没有开始日期则为最小日期
    		triggerChangeEvent=false;
    		try {
    			this.calcBeginDate(index,(Date)e.getChangeSet()[0].getOldValue());
    		} finally {
    			triggerChangeEvent=true;
    		}
    		break;
    	case ENTRYENDDATE://没有结束日期为最大日期
    		triggerChangeEvent=false;
    		try {
    			this.calcEndDate(index,(Date)e.getChangeSet()[0].getOldValue());
    		} finally {
    			triggerChangeEvent=true;
    		}
    		break;
    	case ACTUALSALEQTY:
    		this.calcReachrate(index);
			break;
    	case PLANSALEQTY:
    		this.calcReachrate(index);
    		break;
    	case "material":
    		// Cost price comes from the row's F7 object under the changed key; the same method
    		// serves both "material" and "iteminfo".
    		this.calcCostAmount(index,"material");
    		break;
    	case "amtapproved":
    		this.setValue(AMTUNAPPROVED, BigDecimalUtil.subtractObject(this.getValue("amount",index), this.getValue("amtapproved",index)) , index);
    		calcTotalAmount();
    		break;
    	case "iteminfo":
        	//带出单位
			setUnit(index);
			//科目带出成本单价
			this.calcCostAmount(index,"iteminfo");
			break;
		case "expensetype":
			expensetypeChange();
			break;
		default:
			break;
    	}
    }
    
    /**
     * Acts only when the page cache holds the entryDisplayMap JSON and its costprice flag is true.
     * Without that setting, changing the expense type leaves prices unchanged.
     */
    private void expensetypeChange() {
    	String s=(String) this.getPageCache().get("entryDisplayMap");
		if(StringUtils.isNotEmpty(s)) {
			JSONObject totalExecJson=null;
			if (!StringUtils.isEmpty(s)) {
				totalExecJson = JSONObject.fromObject(s);
			}else {
				totalExecJson = new JSONObject();
			}
			
			//未设置成本价则不用带出
			if(!totalExecJson.getBoolean("costprice")) {
				return ;
			}
			DynamicObjectCollection entrys=this.getModel().getEntryEntity(ENTRYENTITY);
    		for(int i=0;i< entrys.size();i++) {
    			DynamicObject eInfo=entrys.get(i);
    			BigDecimal costprice=eInfo.getBigDecimal("costprice");
    			// If the price column is off, every row's price becomes its cost price. Otherwise
    			// a price is replaced only when it is zero or negative and the cost price is
    			// non-zero; for example, price 0 with cost price 8 becomes 8.
    			if(!totalExecJson.getBoolean("price")) {
    				//未设置单价则直接使用成本价
					this.setValue("price", costprice, i);
    			}else {
    				//单价小于等于0且成本价不为0时才使用成本价
    				if(eInfo.getBigDecimal("price").compareTo(BigDecimal.ZERO)<=0 && costprice.compareTo(BigDecimal.ZERO)!=0) {
    					this.setValue("price", costprice, i);
    				}
    			}
    		}
		}
		
		
	}


	/**
	 * key names the row's F7 field whose costprice is copied to the row. If that field is empty,
	 * the row cost price becomes null.
	 */
	protected void calcCostAmount(int index, String key) {
		DynamicObject orderEntry = this.getRowInfo(ENTRYENTITY, index);
		if (orderEntry != null) {
			DynamicObject material = orderEntry.getDynamicObject(key);
			BigDecimal costPrice = null;
			if(material!=null) {
				costPrice = material.getBigDecimal("costprice");
			}
			
			this.setValue("costprice",costPrice,index);
			
			//这里判断费用明细是否设置成本价 设置成本价才带出单价
			
			
			String s=(String) this.getPageCache().get("entryDisplayMap");
			logger.info("entryDisplayMap:"+s);
    		// Price takes the cost price when the entryDisplayMap cache is absent, or when it is
    		// present with costprice true. It keeps its value only when the cached flag is false.
    		if(StringUtils.isNotEmpty(s)) {
    			JSONObject totalExecJson=null;
    			if (!StringUtils.isEmpty(s)) {
    				totalExecJson = JSONObject.fromObject(s);
    			}else {
    				totalExecJson = new JSONObject();
    			}
    			if(totalExecJson.getBoolean("costprice")) {
    				//单价带出成本价
    				this.setValue("price",costPrice,index);
    			}else {
    				logger.info("costprice si false");
    			}
    		}else {
    			//单价带出成本价
    			this.setValue("price",costPrice,index);
    		}
    		
			calcCostAmount(index,orderEntry,costPrice);
		}
	}
    
    
	/**
	 * A null costPrice falls back to the row's stored cost price. Cost amount equals cost price
	 * times qty at precision 2, so 4.5 times 10 gives 45.00.
	 */
	protected void calcCostAmount(int index, DynamicObject orderEntry,BigDecimal costPrice) {
		if(costPrice==null) {
			costPrice = orderEntry.getBigDecimal("costprice");
		}
		BigDecimal qty = orderEntry.getBigDecimal("qty");
		int amtprecision = 2;
		BigDecimal costamount = BigDecimalUtil.multiplyObject(costPrice, qty, amtprecision);
		this.setValue("costamount",costamount, index);
	}
    
	//门店清空
	protected void clearShop(int index) {
    	DynamicObjectCollection entrys = this.getModel().getEntryEntity(ENTRYENTITY);
		for(int i=0;i<entrys.size();i++) {
			setValue("shop", null, i);
		}
    }
	
	//根据费用项目带出计量单位
	protected void setUnit(int index) {
		//基本单位
		Object itemPK = getEntryF7PKValue(ENTRYENTITY, "iteminfo",index);
		// Each unit is written only when the item lookup returns one, so an item without an assist
		// unit leaves the row's old assist unit in place.
		Object baseUnit = MEMUtil.queryMasteridBaseUnitId(itemPK);
		if (baseUnit != null) {
			this.getModel().setValue("baseunit", baseUnit, index);
		} 
		//辅助单位
		Object assistUnit = MEMUtil.queryMasteridAssistUnitId(itemPK);
		if (assistUnit != null) {
			this.getModel().setValue("assistunit", assistUnit, index);
		}
	}
    
    //计算达成率
    protected void calcReachrate(int index) {
    	DynamicObject orderEntry = this.getRowInfo(ENTRYENTITY, index);
		if (orderEntry != null) {
			BigDecimal plansaleqty=orderEntry.getBigDecimal(PLANSALEQTY);
			//计划销售数量没填或者为0时不计算
			if(plansaleqty==null || plansaleqty.compareTo(BigDecimal.ZERO)==0) {
				return ;
			}
			BigDecimal actualsaleqty=orderEntry.getBigDecimal(ACTUALSALEQTY);
			
			// Reach rate equals actual times 100, divided by plan, with 10 passed as the precision
			// argument. For example, actual 30 and plan 120 give 3000 / 120 = 25.
			BigDecimal reachrate=BigDecimalUtil.multiplyObject(actualsaleqty, 100, 10);
			reachrate=BigDecimalUtil.divideObject(reachrate, plansaleqty, 10);
			this.setValue(REACHRATE, reachrate, index);
		}
    }
    
	//计算最小日期
	protected void calcBeginDate(int index,Date oldDate) {
		//行数大于等于0时，才可能修改时间，-1还没有修改
		if(index>=0) {
    		DynamicObject orderEntry=this.getRowInfo(ENTRYENTITY, index);
    		if(orderEntry!=null) {
    			
    			if(orderEntry.getDate(ENTRYBEGINDATE)!=null) {
    				Date beginDate=orderEntry.getDate(ENTRYBEGINDATE);
    				//设置生效日期,设置今天的话，则不允许
    				beginDate=DateUtil.getDayLast(beginDate);
    				
    				if(beginDate.getTime()<System.currentTimeMillis()) {
    					 // Rejecting restores oldDate while triggerChangeEvent is off and returns
    					 // before the roll-up, so the header keeps its previous begin date.
    					 this.getView().showMessage(String.format(ResManager.loadKDString("第%s行开始日期不能小于当前日期.","MarketCostApplyEditFormPlugin_4",  "drp-mem-formplugin", new Object[0]), index+1));
    					 this.setValue(ENTRYBEGINDATE, oldDate, index);
    					 return ;
    				 }
    				//如果结束日期不为空，则结束日期必须大于开始日期
    			    Date endDate=orderEntry.getDate(ENTRYENDDATE);
    			    if(endDate!=null) {
    			    	// Both dates are compared at the end of their days, so a same-day end date
    			    	// is accepted.
    			    	endDate=DateUtil.getDayLast(endDate);
    			    	//结束日期小于开始日期报错
    			    	if(endDate.getTime()<beginDate.getTime()) {
    						 this.getView().showMessage(String.format(ResManager.loadKDString("第%s行结束日期必须大于开始日期.","MarketCostApplyEditFormPlugin_5",  "drp-mem-formplugin", new Object[0]), index+1));
    						 this.setValue(ENTRYBEGINDATE, oldDate, index);
    						 return ;
    					 }
    			    }
    			}
    		}
		}
		
		
		//获取合计日期
		DynamicObjectCollection entrys=this.getModel().getEntryEntity(ENTRYENTITY);
		Date beginDate =null;
		// Finds the earliest row begin date, and nulls never replace a found date. For example,
		// [null, 5th, 3rd] first keeps null, then takes 5th, then 3rd, giving 3rd. If every row is
		// null, the header is set to null.
		for(DynamicObject entry : entrys) {
			Date date=entry.getDate(ENTRYBEGINDATE);
				if (beginDate !=null && (date == null || beginDate.getTime()<=date.getTime())) {
					continue;
				}
				beginDate =date;
		}
		this.setValue(BEGINDATE, beginDate);
		
	}
	
	//计算结束日期
	protected void calcEndDate(int index,Date oldDate) {
		//行数大于等于0时，才可能修改时间，-1还没有修改
		if(index>=0) {
    		DynamicObject orderEntry=this.getRowInfo(ENTRYENTITY, index);
    		if(orderEntry!=null) {
    			if(orderEntry.getDate(ENTRYENDDATE)!=null) {
    				 Date endDate = orderEntry.getDate(ENTRYENDDATE);
    				 // The end date is compared at the start of its day. An end day before today
    				 // is rejected, and today itself is allowed.
    				 endDate=DateUtil.getDayFirst(endDate);
    				 if(endDate.getTime()<DateUtil.getDayFirst(new Date()).getTime()) {
    					 if(endDate.getTime()<System.currentTimeMillis()) {
	    					 this.getView().showMessage(String.format(ResManager.loadKDString("第%s行结束日期必须大于当前日期.","MarketCostApplyEditFormPlugin_6", "drp-mem-formplugin", new Object[0]), index+1));
	    					 this.setValue(ENTRYENDDATE, oldDate, index);
	    					 return ;
    					 }
    				 }
    				 //如果开始日期不为空，则结束日期必须大于开始日期
    				 Date beginDate=orderEntry.getDate(ENTRYBEGINDATE);
    				 if(beginDate!=null) {
    					 // Both dates are taken at the start of their days, so an end date equal
    					 // to the begin date is accepted.
    					 beginDate=DateUtil.getDayFirst(beginDate);
    					//结束日期小于开始日期报错
        				 if(endDate.getTime()<beginDate.getTime()) {
        					 this.getView().showMessage(String.format(ResManager.loadKDString("第%s行结束日期不能小于开始日期.","MarketCostApplyEditFormPlugin_7", "drp-mem-formplugin", new Object[0]), index+1));
        					 this.setValue(ENTRYENDDATE, oldDate, index);
        					 return ;
        				 }
    				 }
    			}
    		}
		}
		
		//获取合计日期
		DynamicObjectCollection entrys=this.getModel().getEntryEntity(ENTRYENTITY);
		Date endDate =null;
		// Mirror of the begin roll-up: it keeps the latest non-null row end date, so [4th, null,
		// 9th] gives 9th.
		for(DynamicObject entry : entrys) {
			Date date=entry.getDate(ENTRYENDDATE);
			if (endDate !=null && (date == null || endDate.getTime()>=date.getTime())) {
				continue;
			}
			endDate =date;
		}
		this.setValue(ENDDATE, endDate);
	}
	
	/**
	 * 申请金额
	 * @param index
	 */
	protected void calcAmount(int index) {
		DynamicObject orderEntry=this.getRowInfo(ENTRYENTITY, index);
		if (orderEntry != null) {
			BigDecimal qty = orderEntry.getBigDecimal("qty");
			BigDecimal itemPrice = orderEntry.getBigDecimal("price");
			int amtprecision = 2;
			// Amount equals price times qty at precision 2, so 12.50 times 3 gives 37.50.
			// Unapproved then equals that amount minus the row's approved amount.
			BigDecimal primAmount = BigDecimalUtil.multiplyObject(itemPrice, qty,amtprecision);
			this.setValue("amount", primAmount, index);
			
			this.setValue(AMTUNAPPROVED, BigDecimalUtil.subtractObject(primAmount, this.getValue("amtapproved",index)) , index);
		}
		// Runs even when the row is missing, so totals stay current in either case.
		calcTotalAmount();
	}
	
	/**
	 * 计算申请单金额
	 */
	protected void calcTotalAmount() {
		
		DynamicObjectCollection entrys=this.getModel().getEntryEntity(ENTRYENTITY);
		//计算合计
		BigDecimal totalAmount=BigDecimal.ZERO;
		// Sums every row's amount starting from zero. Total unapproved equals that sum minus the
		// header approved total; for example, rows 37.50 and 62.50 with 40 approved give a total
		// of 100 and 60 unapproved.
		for(DynamicObject entry : entrys) {
			totalAmount=BigDecimalUtil.addObject(totalAmount, entry.getBigDecimal("amount"));
		}
		this.setValue(this.TOTALAMOUNT, totalAmount);
		
		this.setValue(TOTALAMTUNAPPROVED, BigDecimalUtil.subtractObject(totalAmount, this.getValue("totalamtapproved")));
	}
	
}
