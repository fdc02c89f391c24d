select region, product, amount, amount - {minAmount} as over_min
from default.sales_raw
where region = '{region}';
